/*
 * Rebuilds the SQL text of a query from its parts with SQLiteQueryBuilder and writes it to the
 * debug log, with its bound arguments, when log is true. Nothing is queried. The shorter overload
 * passes no limit.
 */
package com.vc.utils.log;

import android.database.sqlite.SQLiteQueryBuilder;

import java.util.Arrays;

/**
 * Logs the SQL that a SQLiteDatabase.query call with the same arguments runs.
 */
public class SqlQueryLogHelper {

    private static final String TAG = SqlQueryLogHelper.class.getSimpleName();

    public static void query(boolean log, String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy) {
        query(log, table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    public static void query(boolean log, String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        if (log) {
            // distinct is fixed to false. selectionArgs are not put into the ? placeholders but
            // appended after the text.
            String sql = SQLiteQueryBuilder.buildQueryString(false, table, columns, selection,
                    groupBy, having, orderBy, limit);
            AppLogger.d(TAG, sql + " args: " + Arrays.toString(selectionArgs));
        }
    }
}
