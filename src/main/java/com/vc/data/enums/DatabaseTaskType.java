package com.vc.data.enums;

/**
 * The database operation a DatabaseTask runs.
 */
public enum DatabaseTaskType {
    UNKNOWN, MARK_CALLS_AS_READ
}
