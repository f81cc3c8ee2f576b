/*
 * A static logging front over android.util.Log that drops every message while the shared PRINT_LOG
 * flag is false. The stack-trace helpers turn a Throwable into text and log it under this class's
 * own tag, at info or error level.
 */
package com.vc.utils.log;

import android.util.Log;

/**
 * Application log. Writes to logcat (SaveLogTask dumps it from there) while PRINT_LOG is on.
 */
public class AppLogger {

    private static final String TAG = AppLogger.class.getSimpleName();

    /** Global switch, set by RunConfig. */
    public static boolean PRINT_LOG = true;

    /**
     * Each level reads PRINT_LOG at call time, so a change to the flag affects the next call at
     * once.
     */
    public static void v(String tag, String msg) {
        if (PRINT_LOG) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (PRINT_LOG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (PRINT_LOG) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (PRINT_LOG) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (PRINT_LOG) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (PRINT_LOG) {
            Log.e(tag, msg, tr);
        }
    }

    /**
     * This goes through i, so PRINT_LOG silences it too. The trace is logged under AppLogger's
     * tag, not the caller's.
     */
    public static void printStackTraceI(Throwable tr) {
        i(TAG, getStackTraceString(tr));
    }

    public static void printStackTraceE(Throwable tr) {
        e(TAG, getStackTraceString(tr));
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }
}
