package com.vc.gui.dialogs.menu;

import android.os.Bundle;

/**
 * Implemented by the fragment or activity that hosts a menu dialog; the dialog asks it for its
 * configuration by dialog id.
 */
public interface MenuDialogCallBack {
    MenuDialogConfiguration onConfigureMenuDialog(int dialogId, Bundle args);
}
