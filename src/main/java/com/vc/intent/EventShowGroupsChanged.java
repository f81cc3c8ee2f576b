package com.vc.intent;

/**
 * Showing contact groups was turned on or off.
 */
public class EventShowGroupsChanged {
    private final boolean mShow;

    public EventShowGroupsChanged(boolean show) {
        mShow = show;
    }

    public boolean isShow() {
        return mShow;
    }
}
