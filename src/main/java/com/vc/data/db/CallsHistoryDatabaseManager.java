/*
 * Reads and writes the per-account call log kept in the "calls" table of the calls_history SQLite
 * database. Each method fetches the shared open helper through getCallDbHelper. Most methods
 * quietly return null, zero, an empty list or nothing when the helper is unavailable, so callers
 * must handle those defaults. Rows belong to an account through my_user_id and to a peer through
 * user_id. notify_type marks how a call is still announced, and values above 0 are treated as
 * unread: addCall sets it, the mark and clear methods lower it, and the count and missed-peer
 * queries read it. Row queries hand back open cursors ordered newest first, which the caller must
 * close.
 */
package com.vc.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.vc.data.enums.CallHistoryRow;
import com.vc.data.enums.CallTypes;
import com.vc.data.enums.NotifyVisibilityType;
import com.vc.data.metadata.databases.CallsHistory;
import com.vc.interfaces.ICallHistoryDatabaseManager;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.SqlQueryLogHelper;
import com.vc.utils.log.TraceHelper;

import java.util.ArrayList;

public class CallsHistoryDatabaseManager implements ICallHistoryDatabaseManager {

    private static final String ZERO = "0";
    private static final String APP = "1";
    private static final boolean PRINT_LOG = false;
    /**
     * Bound to WHERE_NOTIFY, selects every row whose notify_type is above 0, the unread state used
     * by the counting and missed-peer queries.
     */
    private static final String[] WHERE_NOTIFY_ARG = { ZERO };
    /**
     * Bound to WHERE_NOTIFY, selects only rows whose notify_type is above 1; used by
     * clearAboveAppNotifications.
     */
    private static final String[] WHERE_NOTIFY_ARG_APP = { APP };
    private static final String WHERE_NOTIFY = "notify_type > ?";
    private static final String SELECTION_CALL_HISTORY_ROW_ID = "_id = ?";
    /**
     * COLLATE NOCASE makes user id matches ignore letter case, so "Alice" and "alice" count as the
     * same peer.
     */
    private static final String SELECTION_USER_ID = "user_id COLLATE NOCASE = ?";
    private static final String SELECTION_MY_USER_ID = "my_user_id COLLATE NOCASE = ?";
    private static final String SELECTION_NOTIFY_MY_USER_ID = WHERE_NOTIFY + " AND " + SELECTION_MY_USER_ID;
    /**
     * Formatted with an offset into an SQLite LIMIT clause of offset then count, so offset 4 gives
     * "4,1": skip four rows and return one.
     */
    private static final String LIMIT_FORMAT = "%s,1";
    private static final String[] ID_COLUMNS = new String[] {"_id"};
    private static final String[] COUNT_COLUMNS = new String[] {"count(_id)"};
    private static final String TAG = CallsHistoryDatabaseManager.class.getSimpleName();
 

    /**
     * Resolves the process-wide helper from the application context on every call; it is null when
     * the database could not be opened even after being recreated.
     */
    private CallsHistoryDatabaseOpenHelper getCallDbHelper() {
        return CallsHistoryDatabaseOpenHelper.getInstance(VCEngine.appInfo().getAppCtx());
    }

    @Override
    public Cursor getCallsHistoryIds(String where, String[] whereArgs) {
        final CallsHistoryDatabaseOpenHelper callDbHelper = getCallDbHelper();
        if (callDbHelper == null) {
            return null;
        }
        TraceHelper.printTraceMethodName(PRINT_LOG);
        SqlQueryLogHelper.query(PRINT_LOG, "calls", ID_COLUMNS, where, whereArgs, null, null,
                "call_time DESC", null);
        return callDbHelper.getReadableDatabase().query("calls", ID_COLUMNS, where, whereArgs, null,
                null, "call_time DESC", null);
    }

    @Override
    public int getCallsHistoryCount(String selection, String[] selectionArgs) {
        int count = 0;
        final CallsHistoryDatabaseOpenHelper callDbHelper = getCallDbHelper();
        if (callDbHelper == null || selectionArgs == null) {
            return count;
        }
        TraceHelper.printTraceMethodName(PRINT_LOG);
        SqlQueryLogHelper.query(PRINT_LOG, "calls", COUNT_COLUMNS, selection, selectionArgs, null,
                null, null);
        Cursor c = null;
        try {
            c = callDbHelper.getReadableDatabase().query("calls", COUNT_COLUMNS, selection,
                    selectionArgs, null, null, null);
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
        } catch (Exception e) {
            // a failed query counts as no rows
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    @Override
    public int getCallsHistoryCount(String myUserId, String peerUserId, CallHistoryRow callsType) {
        int result = 0;
        final CallsHistoryDatabaseOpenHelper callDbHelper = getCallDbHelper();
        if (callDbHelper == null) {
            return result;
        }
        if (myUserId == null || myUserId.length() <= 0) {
            return result;
        }
        String where = null;
        String[] whereArgs = null;
        // For any other row kind, where and whereArgs stay null, so only the optional peer test
        // below narrows the query, and with no peer the whole table is counted.
        switch (callsType) {
        case UNREAD:
            where = SELECTION_NOTIFY_MY_USER_ID;
            whereArgs = new String[] { ZERO, myUserId };
            break;
        case ANY:
            where = SELECTION_MY_USER_ID;
            whereArgs = new String[] { myUserId };
        default:
            break;
        }
        // concatenateWhere joins both parts with AND, and appendSelectionArgs keeps the arguments
        // in placeholder order, e.g. UNREAD plus a peer gives {"0", myUserId, peerUserId}.
        if (peerUserId != null && peerUserId.length() > 0) {
            where = DatabaseUtils.concatenateWhere(where, SELECTION_USER_ID);
            whereArgs = DatabaseUtils.appendSelectionArgs(whereArgs, new String[] { peerUserId });
        }
        TraceHelper.printTraceMethodName(PRINT_LOG);
        SqlQueryLogHelper.query(PRINT_LOG, "calls", COUNT_COLUMNS, where, whereArgs, null, null,
                null, null);
        // Unlike the filter-based count, a query failure here propagates to the caller after the
        // cursor is closed.
        Cursor c = null;
        try {
            c = callDbHelper.getReadableDatabase().query("calls", COUNT_COLUMNS, where, whereArgs,
                    null, null, null, null);
            if (c.moveToFirst()) {
                result = c.getInt(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    @Override
    public Cursor getCallsHistoryRow(String[] projection, String where, String[] whereArgs, int offset) {
        final CallsHistoryDatabaseOpenHelper callDbHelper = getCallDbHelper();
        if (callDbHelper == null) {
            return null;
        }
        String limit = String.format(LIMIT_FORMAT, offset);
        TraceHelper.printTraceMethodName(PRINT_LOG);
        SqlQueryLogHelper.query(PRINT_LOG, "calls", projection, where, whereArgs, null, null,
                "call_time DESC", limit);
        return callDbHelper.getReadableDatabase().query("calls", projection, where,
                whereArgs, null, null, "call_time DESC", limit);
    }

    @Override
    public Cursor getCallsHistoryRow(String[] projection, long callsHistoryId) {
        final CallsHistoryDatabaseOpenHelper callDbHelper = getCallDbHelper();
        if (callDbHelper == null) {
            return null;
        }
        String[] whereArgs = new String[] { String.valueOf(callsHistoryId) };
        TraceHelper.printTraceMethodName(PRINT_LOG);
        SqlQueryLogHelper.query(PRINT_LOG, "calls", projection, SELECTION_CALL_HISTORY_ROW_ID,
                whereArgs, null, null, "call_time DESC", null);
        return callDbHelper.getReadableDatabase().query("calls", projection,
                SELECTION_CALL_HISTORY_ROW_ID, whereArgs, null, null, "call_time DESC", null);
    }

    @Override
    public ArrayList<String> getMissedPeers(String myUserId) {
        ArrayList<String> result = new ArrayList<String>();
        final CallsHistoryDatabaseOpenHelper callDbHelper = getCallDbHelper();
        if (callDbHelper == null || myUserId == null || myUserId.length() <= 0) {
            return result;
        }
        String where = SELECTION_NOTIFY_MY_USER_ID;
        String[] whereArgs = new String[] {ZERO, myUserId };
        TraceHelper.printTraceMethodName(PRINT_LOG);
        SqlQueryLogHelper.query(PRINT_LOG, "calls", new String[] { "user_id" }, where,
                whereArgs, null, null,
                null);
        Cursor cursor = null;
        try {
            cursor = callDbHelper.getReadableDatabase().query("calls",
                    new String[] { "user_id" }, where, whereArgs, null, null,
                    null);
            if (cursor.moveToFirst()) {
                do {
                    String userId = cursor.getString(0);
                    result.add(userId);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public void addCall(com.vc.data.enums.CallTypes callType, String myUserId, String peerUserId, String peerName,
            long callTime, boolean isVisible) {
        AppLogger.e(TAG, "addCall");
        final CallsHistoryDatabaseOpenHelper callDbHelper = getCallDbHelper();
        if (myUserId == null || myUserId.length() <= 0) {
            return;
        }
        int decodedMark =
                isVisible ? NotifyVisibilityType.APP_AND_STATUS_BAR.toInt() : NotifyVisibilityType.NONE.toInt();
        ContentValues cv = new ContentValues();
        cv.put("call_type", callType.toInt());
        cv.put("my_user_id", myUserId);
        cv.put("user_id", peerUserId);
        cv.put("user_name", peerName);
        cv.put("call_time", callTime);
        cv.put("notify_type", decodedMark);
        // The single insert runs in its own transaction, committed only after
        // setTransactionSuccessful is reached.
        SQLiteDatabase db = callDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.insert("calls", null, cv);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void multipleAddCallTest(int addCount, com.vc.data.enums.CallTypes callType, String myUserId,
            String peerUserId,
            String peerName, long callTime, boolean isVisible) {
        final CallsHistoryDatabaseOpenHelper callDbHelper = getCallDbHelper();
        if (callDbHelper == null) {
            return;
        }
        if (myUserId == null || myUserId.length() <= 0) {
            return;
        }
        int decodedMark =
                isVisible ? NotifyVisibilityType.APP_AND_STATUS_BAR.toInt() : NotifyVisibilityType.NONE.toInt();
        ContentValues cv = new ContentValues();
        cv.put("call_type", callType.toInt());
        cv.put("my_user_id", myUserId);
        cv.put("user_id", peerUserId);
        cv.put("user_name", peerName);
        cv.put("call_time", callTime);
        cv.put("notify_type", decodedMark);
        SQLiteDatabase db = callDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < addCount; i++) {
                db.insert("calls", null, cv);
                if (i % 1000 == 0) {
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void markAllCallsAsReaded() {
        final CallsHistoryDatabaseOpenHelper callsHistoryDb = getCallDbHelper();
        if (callsHistoryDb == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("notify_type", NotifyVisibilityType.NONE.toInt());
        SQLiteDatabase db = callsHistoryDb.getWritableDatabase();
        db.update("calls", cv, WHERE_NOTIFY, WHERE_NOTIFY_ARG);
    }

    @Override
    public void clearAllUsersCallHistory() {
        final CallsHistoryDatabaseOpenHelper callDbHelper = getCallDbHelper();
        if (callDbHelper == null) {
            return;
        }
        SQLiteDatabase db = null;
        db = callDbHelper.getWritableDatabase();
        db.execSQL(CallsHistory.Tables.Calls.DROP_QUERY);
        db.execSQL(CallsHistory.Tables.Calls.CREATE_QUERY);
    }

    @Override
    public void clearUserCallHistory(String userId) {
        final CallsHistoryDatabaseOpenHelper callDbHelper = getCallDbHelper();
        if (callDbHelper == null) {
            return;
        }
        if (userId == null || userId.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        db = callDbHelper.getWritableDatabase();
        db.delete("calls", "my_user_id = ?", new String[] { userId });
    }

    /**
     * Rewrites to the APP mark only rows whose notify_type is above 1, leaving rows at 1 or below
     * as they are.
     */
    public void clearAboveAppNotifications() {
        final CallsHistoryDatabaseOpenHelper callsHistoryDb = getCallDbHelper();
        if (callsHistoryDb == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("notify_type", NotifyVisibilityType.APP.toInt());
        SQLiteDatabase db = callsHistoryDb.getWritableDatabase();
        db.update("calls", cv, WHERE_NOTIFY, WHERE_NOTIFY_ARG_APP);
    }

    /**
     * Unlike clearAboveAppNotifications, the threshold here is 0, so every unread row across all
     * accounts ends with the APP mark.
     */
    public void clearCallStatusBarNotifications() {
        final CallsHistoryDatabaseOpenHelper callsHistoryDb = getCallDbHelper();
        if (callsHistoryDb == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("notify_type", NotifyVisibilityType.APP.toInt());
        SQLiteDatabase db = callsHistoryDb.getWritableDatabase();
        db.update("calls", cv, WHERE_NOTIFY, WHERE_NOTIFY_ARG);
    }

    /**
     * The lifecycle hooks have empty bodies; the manager holds no state of its own because every
     * method fetches the helper on demand.
     */
    @Override
    public void configureManager() {
    }

    @Override
    public void startManager() {
    }

    @Override
    public void stopManager() {
    }

    @Override
    public void clearMissedFromUser(String peerId) {
        final CallsHistoryDatabaseOpenHelper callDbHelper = getCallDbHelper();
        if (callDbHelper == null) {
            return;
        }
        if (peerId == null || peerId.isEmpty()) {
            return;
        }
        SQLiteDatabase db = callDbHelper.getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("notify_type", NotifyVisibilityType.NONE.toInt());
        try {
            db.update("calls", values, SELECTION_USER_ID + " and " + WHERE_NOTIFY,
                    new String[] {peerId, ZERO});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (!VCEngine.getConfig().isPlayMarketRelease) {
            AppLogger.i(TAG, "Finalize");
        }
        super.finalize();
    }
}
