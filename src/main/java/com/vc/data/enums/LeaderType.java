/*
 * Leader kinds keyed by ordinal. getLeaderTypeByIndex gives LT_COMMON for indices outside 0 to 3.
 */
package com.vc.data.enums;

public enum LeaderType {
    LT_COMMON,
    LT_OWNER,
    LT_OPERATOR,
    LT_MODERATOR;

    private static LeaderType[] cache = values();

    public static LeaderType getLeaderTypeByIndex(int i) {
        if (i < 0 || i >= cache.length) {
            return LT_COMMON;
        } else {
            return cache[i];
        }
    }
}
