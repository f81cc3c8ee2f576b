/*
 * A bound service that owns the ScreenCaptor and keeps capture running in the foreground with a
 * screen sharing notification. The session gets the instance through the binder, moves it to the
 * foreground, and then starts or stops capture; configuration changes resize the capture. mStarted
 * is set in onStartCommand and is what allows disableForegroundMode to run.
 */
package com.vc.screen_capture;

import android.app.Notification;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.vc.gui.notification.factory.AppNotificationFactory;
import com.vc.model.VCEngine;
import com.vc.service.HandleForegroundBehaviour;
import com.vc.service.ServiceForAndroidOreo;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScreenCaptureService extends ServiceForAndroidOreo {

    private static final String TAG = ScreenCaptureService.class.getSimpleName();

    private ScreenCaptor mCapture;
    private HandleForegroundBehaviour mForegroundBehaviour;
    /**
     * True between onStartCommand and disableForegroundMode; moveToForeground skips its work while
     * it is set.
     */
    private boolean mStarted;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new ScreenCaptureBinder();
    }

    /**
     * Each call builds a new captor, replacing any previous one.
     */
    public void startCapturing(@NonNull MediaProjection projection) {
        mCapture = new ScreenCaptor(projection);
        mCapture.start();
    }

    /**
     * Requires startCapturing to have run, since mCapture is null until then.
     */
    public void stopCapturing() {
        mCapture.stop();
    }

    public void updateJNI() {
        mCapture.updateJNIFormat();
    }

    /**
     * Once the service has been started, as it is on Android 10 and above, the foreground setup
     * from onStartCommand is kept and not repeated.
     */
    public void moveToForeground() {
        if (mStarted) {
            return;
        }

        // The regular app state notification is stopped while the screen sharing one shows;
        // disableForegroundMode and onDestroy restore it.
        VCEngine.getManagers().getData().getNotificationsStorage().stopAppStateNotify();

        final Intent intent = new Intent(this, ScreenCaptureService.class);
        final Notification notification = AppNotificationFactory.getInstance().buildScreenSharingNotification().build();
        mForegroundBehaviour = new HandleForegroundBehaviour(this, intent, notification);
        mForegroundBehaviour.startInForeground();
    }

    public void disableForegroundMode() {
        if (!mStarted) {
            throw new IllegalStateException("You can't call stopForeground() for non-started service");
        }
        assert (null != mForegroundBehaviour);
        mForegroundBehaviour.stopForeground();
        mStarted = false;

        VCEngine.getManagers().getData().getNotificationsStorage().updateAppStateNotify();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        moveToForeground();
        mStarted = true;
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // For example, on rotation the reader is rebuilt at the new size. Before capture has
        // started, such as while consent is asked for, there is nothing to resize.
        if (null != mCapture) {
            mCapture.resize();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VCEngine.getManagers().getData().getNotificationsStorage().updateAppStateNotify();
    }

    class ScreenCaptureBinder extends Binder {
        ScreenCaptureService getServiceReference() {
            // Gives in-process callers a direct reference to this service.
            return ScreenCaptureService.this;
        }
    }
}
