/*
 * Lists termination causes whose numeric codes are their declaration positions, so reordering or
 * inserting constants changes what every code maps to.
 */
package com.vc.data.enums;

public enum TerminationCause {

    UNKNOWN,
    TERMINATED_BY_STREAMS,
    TERMINATED_BY_PART_LEAVE,
    TERMINATED_BY_DELETE,
    TERMINATED_BY_REJECT,
    TERMINATED_BY_EXPIR,
    TERMINATED_BY_SERVER_RESTART,
    TERMINATED_BY_PART_ACCDEN,
    TERMINATED_BY_CREATE_NEW,
    TERMINATED_BY_LOW_RESOURCES,
    TERMINATED_BY_HUNGUP,
    TERMINATED_BY_INVITE_REJECT,
    TERMINATED_BY_INVITE_NOT_FOUND,
    TERMINATED_BY_INVITE_OFFLINE,
    TERMINATED_BY_INVITE_BUSY,
    TERMINATED_BY_ADMIN,
    TERMINATED_BY_ANOTHER_ACCEPT,
    TERMINATED_BY_ANOTHER_REJECT,;

    private static final TerminationCause cache[] = values();

    /**
     * There are 18 constants, so codes 0 to 17 index the cached array; code 0 is UNKNOWN, and
     * negative codes or codes of 18 and above also return UNKNOWN.
     */
    public static TerminationCause FromInt(int i) {
        if (i < 0 || i >= cache.length) {
            return UNKNOWN;
        }
        return cache[i];
    }

}
