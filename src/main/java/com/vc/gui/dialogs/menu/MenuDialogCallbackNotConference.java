package com.vc.gui.dialogs.menu;

import android.os.Bundle;

/**
 * Like MenuDialogCallBack, for menus shown outside a conference.
 */
public interface MenuDialogCallbackNotConference {
    MenuDialogConfiguration onConfigureMenuDialogNotConference(int dialogId, Bundle args);
}
