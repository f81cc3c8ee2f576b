/*
 * Participant roles keyed by ordinal. FromInt returns PR_EQUAL for any negative or too-large
 * value.
 */
package com.vc.data.enums;

public enum JniParticipantRole {
    PR_EQUAL,
    PR_COMMON,
    PR_LEADER,
    PR_PODIUM,
    PR_REPORTER,
    PR_REMARK;
    private static JniParticipantRole[] cache = values();

    public static JniParticipantRole FromInt(int i) {
        if (i < 0 || i >= cache.length) {
            return PR_EQUAL;
        } else {
            return cache[i];
        }
    }
}
