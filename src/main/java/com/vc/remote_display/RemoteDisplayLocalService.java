/*
 * Cast remote-display service that shows a CastCallPresentation on each display the Cast library
 * provides. Any earlier presentation is dismissed before a new one is created, so at most one is
 * held. If showing fails because the display is invalid, a toast reports it and the presentation
 * is dropped.
 */
package com.vc.remote_display;

import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.cast.CastRemoteDisplayLocalService;
import com.vc.gui.dialogs.AlertGenerator;

public class RemoteDisplayLocalService extends CastRemoteDisplayLocalService {
    private CastCallPresentation mPresentation;

    @Override
    public void onCreatePresentation(Display display) {
        dismissPresentation();
        mPresentation = new CastCallPresentation(this, display);
        showPresentation();
    }

    @Override
    public void onDismissPresentation() {
        dismissPresentation();
    }

    private void showPresentation() {
        try {
            mPresentation.show();
        } catch (WindowManager.InvalidDisplayException ex) {
            AlertGenerator.showToast("Could not perform cast. Invalid display");
            dismissPresentation();
        }
    }

    private void dismissPresentation() {
        // The null guard makes dismissal safe to repeat, which lets both onCreatePresentation and
        // the show failure path call it unconditionally.
        if (null == mPresentation) {
            return;
        }
        mPresentation.dismiss();
        mPresentation = null;
    }
}
