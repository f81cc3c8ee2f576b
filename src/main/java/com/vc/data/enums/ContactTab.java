package com.vc.data.enums;

/**
 * Tabs of the main screen; toInt() is what the open-state extra carries.
 */
public enum ContactTab {
    AddressBook(0),
    CallHistory(1);

    private final int value;

    ContactTab(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }
}
