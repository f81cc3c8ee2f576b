package com.vc.intent;

/**
 * The proximity sensor was enabled or disabled.
 */
public class ProximitySensorEvent {
    private final boolean mEnabled;

    public ProximitySensorEvent(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
