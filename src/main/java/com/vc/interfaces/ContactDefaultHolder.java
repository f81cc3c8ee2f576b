package com.vc.interfaces;

import com.vc.data.enums.ContactRowType;

/**
 * Placeholder holder with an empty id and view type UNKNOWN. Its menu calls do nothing, and the menu is
 * always reported hidden.
 */
public class ContactDefaultHolder implements ContactHolder {
    /**
     * The id is an empty string, never null.
     */
    @Override public String getContactId() {
        return "";
    }

    @Override public int getViewType() {
        return ContactRowType.UNKNOWN;
    }

    @Override public void showContactMenu() {}
    @Override public void hideContactMenu() {}
    @Override public boolean isContactMenuVisible() {
        return false;
    }
}
