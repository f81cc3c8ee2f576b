package com.vc.intent;

/**
 * A peer asks to enter the conference.
 */
public class EventConferenceEntryRequest {
    private final String mPeerId;

    public EventConferenceEntryRequest(String peerId) {
        mPeerId = peerId;
    }

    public String getPeerId() {
        return mPeerId;
    }
}
