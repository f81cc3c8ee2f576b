package com.vc.intent;

/**
 * The state of the voice activity page changed; a non-zero state tells why the page is empty.
 */
public class EventVADPageStateChanged {
    public final int state;

    public EventVADPageStateChanged(int state) {
        this.state = state;
    }
}
