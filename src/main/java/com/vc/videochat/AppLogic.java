/*
 * Supplies this app's answers to the hooks of AppCustomLogic: only links whose scheme matches the
 * package name are handled, the chat notification sound is kept in memory, buzz popups are always
 * shown, and each login screen gets a new LoginFragment.
 */
package com.vc.videochat;

import android.net.Uri;

import com.vc.gui.fragments.abs.TrueconfLoginFragment;
import com.vc.model.AppCustomLogic;

/**
 * The app's links use its package name as scheme, e.g. "com.vc.videochat:user@server&do=chat".
 */
public class AppLogic extends AppCustomLogic {

    /**
     * Null until set. It lives only as long as this object.
     */
    private Uri mChatNotificationSound;

    @Override
    protected boolean isNeedHandle(Uri uri) {
        // A Uri without a scheme gives null here, which String.equals treats as unequal, so such
        // links are not handled.
        return getPackageName().equals(uri.getScheme());
    }

    @Override
    public Uri getChatNotificationSound() {
        return mChatNotificationSound;
    }

    @Override
    public void setChatNotificationSound(Uri chatNotificationSound) {
        mChatNotificationSound = chatNotificationSound;
    }

    @Override
    public boolean isShowBuzzPopup() {
        return true;
    }

    @Override
    public TrueconfLoginFragment getLoginFragment() {
        return new LoginFragment();
    }
}
