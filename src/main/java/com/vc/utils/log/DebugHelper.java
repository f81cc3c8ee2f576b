/*
 * A lazily created, process-wide singleton that logs info messages, with a problem-name prefix
 * once one is set. A one-shot flag lets printOnce log a single time, until the flag is reset.
 */
package com.vc.utils.log;

import androidx.annotation.NonNull;

public class DebugHelper {

    private static final String TAG = DebugHelper.class.getSimpleName();

    private static DebugHelper sInstance;

    private String mProblemName;

    private boolean mAlreadyPrinted;

    private DebugHelper() {
    }

    public static DebugHelper use() {
        if (null == sInstance) {
            sInstance = new DebugHelper();
        }
        return sInstance;
    }

    /**
     * Marker word for prefix of all messages. Call this to use prefix
     * 
     * @param problemName
     */
    public void indicateTheProblem(@NonNull String problemName) {
        mProblemName = problemName;
    }

    public void print(String msg) {
        // Before indicateTheProblem is called there is no prefix; after it, "Crash" plus "x" logs
        // as "Crash: x".
        String msgF = (null != mProblemName) ? mProblemName + ": " + msg : msg;
        AppLogger.i(TAG, msgF);
    }

    public void printOnce(String msg) {
        if (mAlreadyPrinted) {
            return;
        }
        print(msg);
        // The flag is set only after printing, and it lives in the shared instance, so every later
        // printOnce from any caller stays silent until resetPrintingOnceRestriction.
        mAlreadyPrinted = true;
    }

    public void resetPrintingOnceRestriction() {
        mAlreadyPrinted = false;
    }

}
