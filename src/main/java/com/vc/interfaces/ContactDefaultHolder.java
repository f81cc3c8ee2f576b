package com.vc.interfaces;

/**
 * Placeholder holder with an empty id and view type -1. Its menu calls do nothing, and the menu is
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
        return -1;
    }

    @Override public void showContactMenu() {}
    @Override public void hideContactMenu() {}
    @Override public boolean isContactMenuVisible() {
        return false;
    }
}
