package com.vc.intent;

import com.vc.data.contacts.PeerDescription;

/**
 * The extended status of a peer was updated.
 */
public class EventExtStatusUpdated {
    private final PeerDescription mUpdatedPeer;

    public EventExtStatusUpdated(PeerDescription updatedPeer) {
        mUpdatedPeer = updatedPeer;
    }

    public PeerDescription getUpdatedPeer() {
        return mUpdatedPeer;
    }
}
