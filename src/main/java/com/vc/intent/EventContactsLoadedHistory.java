package com.vc.intent;

import com.vc.data.contacts.PeerDescription;

import java.util.List;

/**
 * The recent contacts for the history were loaded.
 */
public class EventContactsLoadedHistory {
    private final List<PeerDescription> mContacts;

    public EventContactsLoadedHistory(List<PeerDescription> contacts) {
        mContacts = contacts;
    }

    public List<PeerDescription> getContacts() {
        return mContacts;
    }
}
