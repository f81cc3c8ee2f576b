package com.vc.intent;

/**
 * Event when the user enters a display name.
 */

public class EventDisplayNameEntered {
    private String mDisplayName;

    /**
     * The name is stored unmodified. No trimming or empty check happens here.
     */
    public EventDisplayNameEntered(String displayName) {
        mDisplayName = displayName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
