package com.vc.data.enums;

/**
 * Kinds of calls in the call history. toInt() is the code stored in calls.call_type and used by
 * the history filter, where 0 (UNKNOWN) means no filter.
 */
public enum CallTypes {
    UNKNOWN(0),
    DEFAULT_INCOMING_CALL(1),
    DEFAULT_OUTGOING_CALL(2),
    DEFAULT_MISSED_CALL(3),
    DEFAULT_ACCOMPLISHED_CALL(4),
    FACEBOOK_INCOMING(5);

    private final int value;

    CallTypes(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }

    /**
     * An unknown code gives UNKNOWN.
     */
    public static CallTypes getType(int value) {
        for (CallTypes type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
