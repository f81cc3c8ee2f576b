package com.vc.intent;

/**
 * A peer was removed from the contact list.
 */
public class EventPeerRemoved {
    private final String mPeerId;

    public EventPeerRemoved(String peerId) {
        mPeerId = peerId;
    }

    public String getPeerId() {
        return mPeerId;
    }
}
