package com.vc.data.enums;

/**
 * Where an unseen item is still announced, as stored in notify_type. Anything above NONE counts as
 * unread.
 */
public enum NotifyVisibilityType {
    NONE(0),
    APP(1),
    APP_AND_STATUS_BAR(2);

    private final int value;

    NotifyVisibilityType(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }
}
