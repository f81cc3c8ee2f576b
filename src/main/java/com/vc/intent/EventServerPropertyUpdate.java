package com.vc.intent;

/**
 * The server properties were updated.
 */
public class EventServerPropertyUpdate {
    public final int reason;

    public EventServerPropertyUpdate(int reason) {
        this.reason = reason;
    }
}
