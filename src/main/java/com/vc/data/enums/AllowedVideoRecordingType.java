package com.vc.data.enums;

/**
 * Answer to requests to record the user: never, ask each time, always, or only from contacts in
 * the address book.
 */
public enum AllowedVideoRecordingType {
    NEVER, BY_REQUEST, ALWAYS, ONLY_FROM_MY_CONTACTS
}
