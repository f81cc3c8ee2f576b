/*
 * Activity-side half of the screen capture contract. It starts the consent flow, forwards the
 * consent result to the presenter, switches the video device between camera and screen sharing,
 * and sends the task to the background once a session opens. The activity reference is cleared on
 * destroy, so delayed work does not touch a dead activity.
 */
package com.vc.screen_capture;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.vc.hwlib.video.VideoDeviceManager;
import com.vc.model.VCEngine;
import com.vc.screen_capture.interfaces.ScreenCaptureContract;

public class ScreenCaptureViewDelegate implements ScreenCaptureContract.View {

    private Activity mActivity;
    private ScreenCaptureContract.Projection mPresenter;

    public ScreenCaptureViewDelegate(Activity activityRef) {
        this.mActivity = activityRef;
    }

    @Override
    public void setPresenter(@NonNull ScreenCaptureContract.Projection projection) {
        this.mPresenter = projection;
    }

    /**
     * Throws if setPresenter was not called first.
     */
    private ScreenCaptureContract.Projection getPresenter() {
        if (null == mPresenter) {
            throw new IllegalStateException("You must set a presenter!");
        }
        return mPresenter;
    }

    @Override
    public void requestMediaProjection() {
        getPresenter().createNewSession();
        // On Android 10 and above, the capture service is started as a foreground service before
        // consent is asked, so the projection can be used inside it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            VCEngine.appInfo().getAppCtx().startForegroundService(new Intent(VCEngine.appInfo().getAppCtx(), ScreenCaptureService.class));
        }
        // Uses request code 1; onScreenCapturingConfirmed does not check the code it receives.
        mActivity.startActivityForResult(getPresenter().createCaptureIntent(), 1);
    }

    @Override
    public void onScreenCapturingConfirmed(int requestCode, int resultCode, Intent resultData) {
        getPresenter().configureSession(resultCode, resultData);
        // The camera is turned off before the session opens, and closeSession turns it back on
        // through enableCameraUsage.
        disableCameraUsage();
        getPresenter().openSession();
    }

    @Override
    public void disableCameraUsage() {
        VideoDeviceManager.Instance().SetScreenSharingMode(true);
    }

    @Override
    public void enableCameraUsage() {
        VideoDeviceManager.Instance().SetScreenSharingMode(false);
    }

    @Override
    public void moveTaskToBack() {
        if (mActivity != null) {
            // the activity may be destroyed before the delayed call runs
            VCEngine.getHandler().postDelayed(() -> {
                if (mActivity != null) {
                    mActivity.moveTaskToBack(true);
                }
            }, 1500);
        }
    }

    /**
     * Runs only if this delegate is registered as an observer of the activity lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void clearActivityReference() {
        mActivity = null;
    }
}
