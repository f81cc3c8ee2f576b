package com.vc.intent;

/**
 * The app woke up; isAppReady tells whether it is ready for a call.
 */
public class EventAppWakeup {
    public final boolean isAppReady;

    public EventAppWakeup(boolean isAppReady) {
        this.isAppReady = isAppReady;
    }
}
