package com.vc.intent;

/**
 * Voice activity detection was turned on or off.
 */
public class EventOnVadChanged {
    public final boolean state;

    public EventOnVadChanged(boolean state) {
        this.state = state;
    }
}
