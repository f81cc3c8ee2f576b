/*
 * Immutable event that passes a loaded contact list to receivers through its getter.
 */
package com.vc.intent;

import com.vc.data.contacts.AddressBookItem;

import java.util.List;

/**
 * The contact list was loaded.
 */
public class EventContactsLoaded {
    private final List<AddressBookItem> mContacts;

    public EventContactsLoaded(List<AddressBookItem> contacts) {
        mContacts = contacts;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<AddressBookItem> getContacts() {
        return mContacts;
    }
}
