package com.vc.intent;

/**
 * The page dots must be shown or hidden.
 */
public class EventDotsChangeVisibility {
    public final boolean visible;

    public EventDotsChangeVisibility(boolean visible) {
        this.visible = visible;
    }
}
