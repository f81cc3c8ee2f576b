package com.vc.data.enums;

/**
 * Which call history rows of a user to count: the unread ones or all of them.
 */
public enum CallHistoryRow {
    UNREAD, ANY
}
