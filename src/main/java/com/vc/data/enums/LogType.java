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
    /**
     * values() copies the array on each call, so one copy is kept.
     */
    private static LogType[] cache = values();

    LogType(int value) {
        mValue = value;
    }

    public static LogType getType(int id) {
        // Negative or too-large ids give ANDROID_LOG_UNKNOWN.
        if (id < 0 || id >= cache.length) {
            return ANDROID_LOG_UNKNOWN;
        } else {
            return cache[id];
        }
    }

    public int toInt() {
        return mValue;
    }

}
