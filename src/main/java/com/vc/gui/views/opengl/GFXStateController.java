/*
 * Combines render-start and camera-capture events from the EventBus into two flags and pushes them
 * to registered callbacks. The constructor registers the object with the EventBus and publishes it
 * through the static accessor, so Get returns null until one instance is constructed and again
 * after Terminate. Each new listener is sent the current state at once, then again whenever a flag
 * changes. The all-ready signal is true only when both flags are true. Flags change in the
 * EventBus main-thread handlers, and listener list changes hold the object's monitor.
 */
package com.vc.gui.views.opengl;

import com.vc.intent.EventRenderStarted;
import com.vc.intent.EventVideoManagerState;
import com.vc.utils.log.AppLogger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Translates render and camera state to different views for special actions.
 * Singleton object - use Get() to get the object.
 */
public class GFXStateController {
    /**
     * Holds the most recently constructed instance; Terminate resets it to null.
     */
    private static GFXStateController sInstance;
    private boolean mRenderReady = false;
    private boolean mCameraReady = false;
    private ArrayList<GFXStateCallback> mListeners = new ArrayList<>();
    private static final String TAG = GFXStateController.class.getSimpleName();

    public GFXStateController() {
        sInstance = this;
        EventBus.getDefault().register(this);
    }

    public static GFXStateController Get() {
        return sInstance;
    }

    public void Terminate() {
        sInstance = null;
        mListeners.clear();
        EventBus.getDefault().unregister(this);
    }

    public void Register(GFXStateCallback listener) {
        if (listener == null)
            return;

        synchronized (this) {
            // Duplicate registrations are ignored, so a listener receives the initial state only
            // once.
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
                SendStateRenderReady(listener);
                SendStateAllReady(listener);
            }
        }
    }

    /**
     * Resends the current state only to a listener that is already registered; unknown listeners
     * get nothing.
     */
    public void ForceState(GFXStateCallback listener) {
        if (mListeners.contains(listener)) {
            SendStateRenderReady(listener);
            SendStateAllReady(listener);
        }
    }

    public void Unregister(GFXStateCallback listener) {
        synchronized (this) {
            mListeners.remove(listener);
        }
    }

    private void SendStateAllReady(GFXStateCallback listener) {
        AppLogger.d(TAG, "All ready signal: camera " + mCameraReady + ", render " + mRenderReady + " for " + listener.GetListenerName());
        listener.OnRenderAndCameraReady(mCameraReady && mRenderReady);
    }

    private void CheckStateAllReady() {
        synchronized (this) {
            for (GFXStateCallback listener : mListeners) {
                SendStateAllReady(listener);
            }
        }
    }

    private void SendStateRenderReady(GFXStateCallback listener) {
        AppLogger.d(TAG, "Render ready signal " + mRenderReady + " for " + listener.GetListenerName());
        listener.OnRenderReady(mRenderReady);
    }

    private void CheckStateRenderReady() {
        synchronized (this) {
            for (GFXStateCallback listener : mListeners) {
                SendStateRenderReady(listener);
            }
        }
    }

    /**
     * EventBus calls handlers named onEventMainThread on the main thread. Events that repeat the
     * current value are dropped, and a change sends both the render signal and the combined
     * signal, because the combined value depends on this flag.
     */
    public void onEventMainThread(EventRenderStarted event) {
        if (mRenderReady != event.Started) {
            mRenderReady = event.Started;
            CheckStateRenderReady();
            CheckStateAllReady();
        }
    }

    public void onEventMainThread(EventVideoManagerState event) {
        // Camera turns ready only when video is enabled and the current device is capturing, and
        // turns unready only when video is disabled; an event with video enabled but no capture
        // leaves the flag as it was.
        if (event.VideoEnabled) {
            if (event.CurrentDeviceCapturing && !mCameraReady) {
                mCameraReady = true;
                CheckStateAllReady();
            }
        } else {
            if (mCameraReady) {
                mCameraReady = false;
                CheckStateAllReady();
            }
        }
    }

    public interface GFXStateCallback {
        void OnRenderReady(boolean ready);

        void OnRenderAndCameraReady(boolean ready);

        String GetListenerName();
    }
}
