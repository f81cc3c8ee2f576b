/*
 * Reports a contact tap, carrying the new selection state and that contact's description.
 */
package com.vc.intent;

import com.vc.data.contacts.PeerDescription;

/**
 * Event when the user tap a contact.
 */

public class EventContactSelected {
    /**
     * Selection state after the tap, as passed in by the caller.
     */
    private boolean isSelected;
    private PeerDescription description;

    public EventContactSelected(boolean isSelected, PeerDescription description) {
        this.isSelected = isSelected;
        this.description = description;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public PeerDescription getDescription() {
        return description;
    }
}
