package com.vc.intent;

/**
 * Expert mode was turned on or off.
 */
public class EventExpertMode {
    private final boolean mEnable;

    public EventExpertMode(boolean enable) {
        mEnable = enable;
    }

    public boolean isEnable() {
        return mEnable;
    }
}
