package com.vc.data.enums;

/**
 * Kind of a phone number; a PhoneDescription keeps it as the ordinal.
 */
public enum PhoneType {
    OTHER;

    /**
     * An ordinal out of range gives OTHER.
     */
    public static PhoneType toType(int ordinal) {
        PhoneType[] types = values();
        return ordinal >= 0 && ordinal < types.length ? types[ordinal] : OTHER;
    }
}
