package com.vc.intent;

import java.util.Set;

/**
 * Event when checkbox on Contacts fragment is clicked to add member to the group
 */

public class EventOnGroupCheckboxClicked {
    private Set<String> update;
    private boolean added;

    /**
     * The set is stored by reference, not copied. Changes made by the sender after posting are
     * visible through getUpdate.
     */
    public EventOnGroupCheckboxClicked(Set<String> update, boolean isAdded) {
        this.update = update;
        this.added = isAdded;
    }

    public boolean isAdded() {
        return added;
    }

    public Set<String> getUpdate() {
        return update;
    }
}
