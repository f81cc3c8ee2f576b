/*
 * Immutable event carrying the outcome of a login: the user id, a numeric result, a cookie and a
 * uid.
 */
package com.vc.intent;

/**
 * Login finished with the given result.
 */
public class EventLogin {
    private final String mUserId;
    private final int mLoginResult;
    private final String mCookie;
    private final String mUid;

    /**
     * Arguments are stored as given; no field is checked for null or validity here.
     */
    public EventLogin(String userId, int loginResult, String cookie, String uid) {
        mUserId = userId;
        mLoginResult = loginResult;
        mCookie = cookie;
        mUid = uid;
    }

    public String getUserId() {
        return mUserId;
    }

    public int getLoginResult() {
        return mLoginResult;
    }

    public String getCookie() {
        return mCookie;
    }

    public String getUid() {
        return mUid;
    }
}
