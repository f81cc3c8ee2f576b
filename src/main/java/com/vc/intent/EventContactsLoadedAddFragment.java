/*
 * Immutable event carrying the contacts loaded for the add-users screen; the getter returns the
 * same list given to the constructor.
 */
package com.vc.intent;

import com.vc.data.contacts.AddressBookItem;

import java.util.List;

/**
 * The contacts for adding users were loaded.
 */
public class EventContactsLoadedAddFragment {
    private final List<AddressBookItem> mContacts;

    public EventContactsLoadedAddFragment(List<AddressBookItem> contacts) {
        mContacts = contacts;
    }

    public List<AddressBookItem> getContacts() {
        return mContacts;
    }
}
