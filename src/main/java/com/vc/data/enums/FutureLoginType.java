package com.vc.data.enums;

/**
 * The kind of sign-in the user has started and that has not completed yet.
 */
public enum FutureLoginType {
    NONE, FACEBOOK
}
