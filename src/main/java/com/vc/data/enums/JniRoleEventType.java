/*
 * Role event kinds keyed by ordinal. FromInt returns RET_NOTIFY for any value outside 0 to 3.
 */
package com.vc.data.enums;

public enum JniRoleEventType {
    RET_INQUIRY,
    RET_ANSWER,
    RET_CONFIRM,
    RET_NOTIFY;
    private static JniRoleEventType[] cache = values();

    public static JniRoleEventType FromInt(int i) {
        if (i < 0 || i >= cache.length) {
            return RET_NOTIFY;
        } else {
            return cache[i];
        }
    }
}
