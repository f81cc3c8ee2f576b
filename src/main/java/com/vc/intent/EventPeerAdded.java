package com.vc.intent;

/**
 * Event about adding some peer (contact) in user's contact list.
 */

public class EventPeerAdded {
    private String mPeerId;

    /**
     * The peer id is stored as given, with no null or empty check.
     */
    public EventPeerAdded(String peerId) {
        mPeerId = peerId;
    }

    public String getPeerId() {
        return mPeerId;
    }
}
