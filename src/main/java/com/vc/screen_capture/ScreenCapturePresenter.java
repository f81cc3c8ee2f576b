/*
 * Runs one screen capture session at a time through a lazily created singleton. The view calls
 * createNewSession, then createCaptureIntent to ask for consent, then configureSession with the
 * consent result, and finally openSession, which binds ScreenCaptureService. Once the service
 * connects, it moves to the foreground and starts capture with the stored projection. closeSession
 * reverses this: it releases the wake lock, stops capture, unbinds, re-enables the camera and
 * drops the session. Methods that reach the session throw if none has been created.
 */
package com.vc.screen_capture;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;

import com.vc.hwlib.wake_lock.PowerLock;
import com.vc.model.VCEngine;
import com.vc.screen_capture.interfaces.ICaptureSession;
import com.vc.screen_capture.interfaces.ScreenCaptureContract;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScreenCapturePresenter implements ScreenCaptureContract.Projection {

    /**
     * Must be set before openSession or closeSession, which both call into it.
     */
    private ScreenCaptureContract.View mView;
    private ScreenCaptureSession mSession;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ScreenCapturePresenter sInstance;

    private ScreenCapturePresenter() {}

    public static ScreenCapturePresenter getInstance() {
        if (null == sInstance) {
            sInstance = new ScreenCapturePresenter();
        }
        return sInstance;
    }

    @Override
    public void setView(ScreenCaptureContract.View view) {
        this.mView = view;
    }

    @Override
    public void createNewSession() {
        mSession = new ScreenCaptureSession();
    }

    /**
     * Throws unless createNewSession has run since the last closeSession.
     */
    private ScreenCaptureSession getSession() {
        if (!inSession()) {
            throw new IllegalStateException("New Session must be created");
        }
        return mSession;
    }

    private boolean inSession() {
        return null != mSession;
    }

    /**
     * Does nothing outside a session, unlike the methods that go through getSession.
     */
    public void phoneCallEnded() {
        if (inSession()) {
            mSession.gsmCallEnded();
        }
    }

    @Override
    public Intent createCaptureIntent() {
        return getSession().createCaptureIntent();
    }

    @Override
    public void configureSession(int resultCode, Intent resultData) {
        // Must come before openSession, because the projection stored here is what the service
        // receives once bound.
        getSession().configure(resultCode, resultData);
    }

    @Override
    public void openSession() {
        getSession().bindService();
        mView.moveTaskToBack();
        // Held until closeSession releases it.
        applyScreenPowerLock(true);
    }

    @Override
    public void applyScreenPowerLock(boolean apply) {
        PowerLock lockManager = PowerLock.getInstance();
        if (apply) {
            lockManager.acquireScreenCaptureWakeLock();
        } else {
            lockManager.releaseScreenCaptureWakeLock();
        }
    }

    @Override
    public boolean isIdle() {
        // True when there is no session, or while the session's service is not yet bound or has
        // disconnected.
        return !inSession() || (inSession() && !getSession().hasBound());
    }

    @Override
    public void closeSession() {
        applyScreenPowerLock(false);
        // Needs the service connection to have completed, since unbinding goes through the service
        // reference that is set on connect.
        getSession().unbindService();
        mView.enableCameraUsage();
        // Dropping the session means the next capture needs createNewSession and fresh consent.
        mSession = null;
    }

    final class ScreenCaptureSession implements ICaptureSession {

        private final Context context;
        private final MediaProjectionManager mMediaProjectionManager;
        private MediaProjection mMediaProjection;
        private ScreenCaptureService mScreenCaptureService;
        private boolean mBound;

        ScreenCaptureSession() {
            context = VCEngine.appInfo().getAppCtx();
            mMediaProjectionManager = (MediaProjectionManager)
                    VCEngine.appInfo().getAppCtx().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }

        Intent createCaptureIntent() {
            // The system consent screen returned here yields the result code and data that
            // configure later receives.
            assert null != mMediaProjectionManager;
            return mMediaProjectionManager.createScreenCaptureIntent();
        }

        @Override
        public void bindService() {
            context.bindService(new Intent(context, ScreenCaptureService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        }

        @Override
        public void configure(int resultCode, Intent resultData) {
            // Turns the consent result into the projection that startCapturing hands to the
            // service.
            mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, resultData);
        }

        /**
         * mBound is set only after the service has been moved to the foreground and capture has
         * started.
         */
        private ServiceConnection mServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                handleServiceConnection(service);
                mBound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mBound = false;
            }
        };

        @Override
        public void handleServiceConnection(IBinder binder) {
            // The cast holds because onBind returns a ScreenCaptureBinder, and the reference is
            // used in the same process.
            final ScreenCaptureService.ScreenCaptureBinder scb = (ScreenCaptureService.ScreenCaptureBinder) binder;
            mScreenCaptureService = scb.getServiceReference();
            mScreenCaptureService.moveToForeground();
            startCapturing();
        }

        @Override
        public void startCapturing() {
            mScreenCaptureService.startCapturing(mMediaProjection);
        }

        boolean hasBound() {
            return mBound;
        }

        @Override
        public void unbindService() {
            mScreenCaptureService.disableForegroundMode();
            mScreenCaptureService.stopCapturing();
            context.unbindService(mServiceConnection);
        }

        public void gsmCallEnded() {
            // The reference is null until the service has connected, and then there is nothing to
            // refresh.
            if (mScreenCaptureService != null) {
                mScreenCaptureService.updateJNI();
            }
        }
    }
}
