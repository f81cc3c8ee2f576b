package com.vc.interfaces;

/**
 * Posts work to the app's main thread.
 */
public interface ILightHandler {
    void post(Runnable r);

    void removeCallbacks(Runnable r);

    void removeCallbacksAndMessages(Object token);

    void postDelayed(Runnable r, long delayMillis);
}
