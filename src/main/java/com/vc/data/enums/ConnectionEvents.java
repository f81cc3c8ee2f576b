package com.vc.data.enums;

/**
 * Identifies type of connection event that is used in lib connection process callback.
 */
public enum ConnectionEvents {
    /**
     * Server update is required to be sent to user.
     */
    SERVER_UPDATE(0),
    /**
     * Valid login.
     */
    LOGIN_OK(1),
    /**
     * No valid login.
     */
    LOGIN_FAILED(2),
    NEW_PROPERTIES(3),
    /**
     * Server is unavailable at the moment. User must try to login on next server in the list.
     */
    SERVER_UNAVAILABLE(4),
    /**
     * WEBPHONE_LOGIN_RETRY.
     */
    LOGIN_RETRY(5),
    /**
     * Autologin process started (saved credentials use attempt for login).
     */
    AUTOLOGIN_STARTED(6),
    /**
     * Connecting process started (manual user credentials use attempt for login).
     */
    CONNECTING_STARTED(7),
    /**
     * NT_USER_DISABLED_EVENT.
     */
    USER_DISABLED(8),
    /**
     * NT_LISENCE_USER_LIMIT_EVENT.
     */
    LISENCE_USER_LIMIT(9),
    /**
     * NT_INVALID_CLIENT_TYPE_EVENT.
     */
    INVALID_CLIENT_TYPE(10),
    /**
     * NT_ACCOUNT_LOCKED_NOTIFY.
     */
    ACCOUNT_LOCKED_NOTIFY(11),
    /**
     * NT_EMAIL_BLACKLIST.
     */
    EMAIL_BLACKLIST(12),
	/**
	 * WEBPHONE_SESSION_WAIT.
	 */
	SESSION_WAIT(13);

    /**
     * Explicit codes from 0 to 13 in declaration order; this enum offers no lookup from a code
     * back to a constant.
     */
    private int value;

    ConnectionEvents(int value) {
        this.value = value;
    }

    /**
     * Returns the explicit code, which here also equals the ordinal.
     */
    public int toInt() {
        return value;
    }
}
