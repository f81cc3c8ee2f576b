package com.vc.intent;

/**
 * Notification about of the render start
 */

public class EventRenderStarted {
    public boolean Started;

    /**
     * Started may be false, so receivers must check it rather than rely on the event arriving.
     */
    public EventRenderStarted(boolean started) {
        Started = started;
    }
}
