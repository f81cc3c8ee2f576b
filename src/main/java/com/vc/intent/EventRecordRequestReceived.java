package com.vc.intent;

/**
 * A peer asks to record the conference.
 */
public class EventRecordRequestReceived {
    private final String mFromPeerId;

    public EventRecordRequestReceived(String fromPeerId) {
        mFromPeerId = fromPeerId;
    }

    public String getFromPeerId() {
        return mFromPeerId;
    }
}
