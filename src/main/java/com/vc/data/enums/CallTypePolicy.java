/*
 * Call type policy stored as its ordinal. Parsing from an int or a string falls back to AUDIO on
 * out-of-range or non-numeric input, and toString writes the ordinal so it round-trips through
 * getType(String).
 */
package com.vc.data.enums;

public enum CallTypePolicy {
    AUDIO,
    VIDEO,
    ASK_MODE;

    private static final CallTypePolicy[] cache = values();

    public static CallTypePolicy getType(int i) {
        // Example: 2 gives ASK_MODE; 3 or -1 gives AUDIO.
        if (i < 0 || i > ASK_MODE.ordinal()) {
            return AUDIO;
        } else {
            return cache[i];
        }
    }

    public static CallTypePolicy getType(String s) {
        try {
            return CallTypePolicy.getType(Integer.parseInt(s));
        } catch (NumberFormatException ex) {
            return AUDIO;
        }
    }

    @Override
    public String toString() {
        return String.valueOf(ordinal());
    }
}
