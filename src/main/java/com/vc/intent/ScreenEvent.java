package com.vc.intent;

/**
 * The screen was turned on or off.
 */
public class ScreenEvent {
    private final boolean mOffEvent;

    public ScreenEvent(boolean offEvent) {
        mOffEvent = offEvent;
    }

    public boolean isOffEvent() {
        return mOffEvent;
    }
}
