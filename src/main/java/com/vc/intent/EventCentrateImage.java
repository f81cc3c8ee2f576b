package com.vc.intent;

/**
 * The image must be centred at the given point.
 */
public class EventCentrateImage {
    public final int centerX;
    public final int centerY;

    public EventCentrateImage(int centerX, int centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
    }
}
