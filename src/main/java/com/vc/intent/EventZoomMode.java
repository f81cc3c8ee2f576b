package com.vc.intent;

/**
 * A user was zoomed in or out.
 */
public class EventZoomMode {
    public final boolean isZoom;
    public final float level;

    public EventZoomMode(boolean isZoom, float level) {
        this.isZoom = isZoom;
        this.level = level;
    }
}
