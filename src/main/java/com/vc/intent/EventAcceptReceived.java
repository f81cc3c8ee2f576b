/*
 * Holds a peer id (the from argument) and a display name; the constructor always overwrites the ""
 * defaults, and stores null if null is passed.
 */
package com.vc.intent;

public class EventAcceptReceived {
    private String mDisplayName = "";
    private String mPeerId = "";

    public EventAcceptReceived(String from, String displayName) {
        mPeerId = from;
        mDisplayName = displayName;
    }

    public String getPeerId() {
        return mPeerId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
