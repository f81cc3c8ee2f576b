package com.vc.data.enums;

/**
 * How the native client signs in again by itself, as GetAutoLoginType reports it.
 */
public enum AutoLoginType {
    NONE(0),
    COOKIE(1);

    private final int value;

    AutoLoginType(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }

    /**
     * An unknown code gives NONE.
     */
    public static AutoLoginType getType(int value) {
        for (AutoLoginType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NONE;
    }
}
