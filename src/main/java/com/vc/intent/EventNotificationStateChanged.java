package com.vc.intent;

/**
 * A notification action was performed.
 */
public class EventNotificationStateChanged {
    public final String action;

    public EventNotificationStateChanged(String action) {
        this.action = action;
    }
}
