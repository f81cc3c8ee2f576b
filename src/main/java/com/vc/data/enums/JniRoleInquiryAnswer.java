/*
 * Answers to a role inquiry keyed by ordinal. FromInt returns RIA_COMMON, not the first constant,
 * for any value outside 0 to 5.
 */
package com.vc.data.enums;

public enum JniRoleInquiryAnswer {
    RIA_POSITIVE,
    RIA_COMMON,
    RIA_ROLE_BUSY,
    RIA_BY_PARTICIPANT,
    RIA_PATRICIPANT_BUSY,
    RIA_PARTICIPANT_ABSENT;
    private static JniRoleInquiryAnswer[] cache = values();

    public static JniRoleInquiryAnswer FromInt(int i) {
        if (i < 0 || i >= cache.length) {
            return RIA_COMMON;
        } else {
            return cache[i];
        }
    }
}
