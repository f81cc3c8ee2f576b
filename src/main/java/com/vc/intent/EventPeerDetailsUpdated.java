package com.vc.intent;

/**
 * The details of a peer were updated.
 */
public class EventPeerDetailsUpdated {
    private final String mPeerId;

    public EventPeerDetailsUpdated(String peerId) {
        mPeerId = peerId;
    }

    public String getPeerId() {
        return mPeerId;
    }
}
