package com.vc.data.enums;

/**
 * How far the app has got with signing in.
 */
public enum AppLoginState {
    NOT_COMPLETED, IN_PROCESS, LOGGED_IN
}
