package com.vc.interfaces;

/**
 * View holder of a contact item: the contact it shows, its view type and its menu.
 */
public interface ContactHolder {
    String getContactId();

    int getViewType();

    void showContactMenu();

    void hideContactMenu();

    boolean isContactMenuVisible();
}
