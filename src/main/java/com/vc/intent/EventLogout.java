/*
 * Carries a logout result code and cause code.
 */
package com.vc.intent;

/**
 * Event about logout.
 */

public class EventLogout {
    private int mResult = 0;
    private int mCause = 0;

    /**
     * Leaves both result and cause at 0.
     */
    public EventLogout() {
    }

    public EventLogout(int result, int cause) {
        mResult = result;
        mCause = cause;
    }

    public int getResult() {
        return mResult;
    }

    public int getCause() {
        return mCause;
    }
}
