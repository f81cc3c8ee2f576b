package com.vc.data.enums;

/**
 * What to offer after a Facebook sign-in.
 */
public enum FacebookLoginActions {
    NONE, INVITE
}
