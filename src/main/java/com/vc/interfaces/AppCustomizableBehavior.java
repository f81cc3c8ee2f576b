package com.vc.interfaces;

import android.app.Activity;
import android.net.Uri;

import com.vc.gui.fragments.abs.TrueconfLoginFragment;

/**
 * Interface is designed to realise difference in behavior of basic application classes depending on chosen product
 */

public interface AppCustomizableBehavior {

    boolean handleUrl(Activity activity, Uri open);

    Uri getChatNotificationSound();

    void setChatNotificationSound(Uri chatNotificationSound);

    boolean isShowBuzzPopup();

    TrueconfLoginFragment getLoginFragment();
}
