package com.vc.data.contacts;

import java.util.ArrayList;

/**
 * A list of peers handed out by the contact storages and the search.
 */
public class PeerListWrapper {
    private final ArrayList<PeerDescription> mPeerList;

    public PeerListWrapper(ArrayList<PeerDescription> peerList) {
        mPeerList = peerList;
    }

    public ArrayList<PeerDescription> getPeerList() {
        return mPeerList;
    }
}
