/*
 * Statuses keyed by ordinal. FromInt gives LS_NONE for any value outside 0 to 6.
 */
package com.vc.data.enums;

public enum LeruaStatus {
    LS_NONE,
    LS_HAND,
    LS_YES,
    LS_NO,
    LS_LAUGH,
    LS_APPLAUD,
    LS_STEP_OUT;
    private static LeruaStatus[] cache = values();

    public static LeruaStatus FromInt(int i) {
        if (i < 0 || i >= cache.length) {
            return LS_NONE;
        } else {
            return cache[i];
        }
    }
}
