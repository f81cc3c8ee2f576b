/*
 * Wraps a list that pairs each peer description with one phone description.
 */
package com.vc.intent;

import android.util.Pair;

import com.vc.data.contacts.PeerDescription;
import com.vc.data.contacts.PhoneDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Event about peer phones received
 */

public class EventPeerPhonesReceived {
    /**
     * The empty list default is replaced by the constructor argument, so passing null makes
     * getResult return null.
     */
    List<Pair<PeerDescription, PhoneDescription> > result = new ArrayList<>();

    public EventPeerPhonesReceived(List<Pair<PeerDescription, PhoneDescription> > result) {
        this.result = result;
    }

    public List<Pair<PeerDescription, PhoneDescription> > getResult() {
        return result;
    }
}
