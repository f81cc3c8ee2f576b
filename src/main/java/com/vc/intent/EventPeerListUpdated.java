/*
 * Immutable event carrying the updated peer list; getPeerList returns the same list object the
 * constructor received.
 */
package com.vc.intent;

import com.vc.data.contacts.PeerDescription;

import java.util.List;

/**
 * The peer list was updated.
 */
public class EventPeerListUpdated {
    private final List<PeerDescription> mPeerList;

    public EventPeerListUpdated(List<PeerDescription> peerList) {
        mPeerList = peerList;
    }

    public List<PeerDescription> getPeerList() {
        return mPeerList;
    }
}
