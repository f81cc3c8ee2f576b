/*
 * Log levels with explicit codes from -1 to 8. Each code equals the ordinal minus one, which
 * getType relies on to index the cached values array directly.
 */
package com.vc.data.enums;

public enum LogType {
    JNILIB_LOG_DEFAULT(-1),
    ANDROID_LOG_UNKNOWN(0),
    ANDROID_LOG_DEFAULT(1),
    ANDROID_LOG_VERBOSE(2),
    ANDROID_LOG_DEBUG(3),
    ANDROID_LOG_INFO(4),
    ANDROID_LOG_WARN(5),
    ANDROID_LOG_ERROR(6),
    ANDROID_LOG_FATAL(7),
    ANDROID_LOG_SILENT(8);

    private int mValue;
    private static LogType[] cache = values();

    LogType(int value) {
        mValue = value;
    }

    public static LogType getType(int id) {
        // Ids below -1 or too large give ANDROID_LOG_UNKNOWN; values run from -1 in ordinal order.
        if (id < -1 || id + 1 >= cache.length) {
            return ANDROID_LOG_UNKNOWN;
        } else {
            // Example: getType(3) reads cache[4], ANDROID_LOG_DEBUG; getType(9) gives
            // ANDROID_LOG_UNKNOWN.
            return cache[id + 1];
        }
    }

    public int toInt() {
        return mValue;
    }

}
