/*
 * Owns the calls_history SQLite database, schema version 7, through one shared SQLiteOpenHelper.
 * getInstance creates the helper and opens it for writing at once, so an unreadable file is caught
 * there, deleted and recreated. SQLiteOpenHelper then calls onCreate for a fresh file or onUpgrade
 * for an older version. On creation, and on any upgrade from below version 7, the calls table is
 * built and calls_type is refilled with one row per CallTypes value.
 */
package com.vc.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vc.data.enums.CallTypes;
import com.vc.data.metadata.databases.CallsHistory;
import com.vc.utils.db.QueryBuilder;
import com.vc.utils.log.AppLogger;

import java.util.concurrent.atomic.AtomicReference;

public class CallsHistoryDatabaseOpenHelper extends SQLiteOpenHelper {
    /**
     * Holds the shared helper once set; a stored null leaves get() empty-handed, so a failed open
     * is retried on the next getInstance call.
     */
    private static final AtomicReference<CallsHistoryDatabaseOpenHelper> INSTANCE_REF = new AtomicReference<CallsHistoryDatabaseOpenHelper>();
    private static final String TAG = CallsHistoryDatabaseOpenHelper.class.getSimpleName();

    private CallsHistoryDatabaseOpenHelper(Context context) {
        super(context, "calls_history", null, 7);
    }

    /**
     * Returns the cached helper if present, otherwise builds and opens one; the result is null
     * only if opening fails both before and after deleting the database file.
     */
    public static CallsHistoryDatabaseOpenHelper getInstance(Context context) {
        CallsHistoryDatabaseOpenHelper instance = INSTANCE_REF.get();
        if (instance != null) {
            return instance;
        }
        CallsHistoryDatabaseOpenHelper dbHelper = null;
        try {
            CallsHistoryDatabaseOpenHelper callsHistoryDatabaseOpenHelper = new CallsHistoryDatabaseOpenHelper(
                    context);
            dbHelper = callsHistoryDatabaseOpenHelper;
            // Opening here rather than on first use runs onCreate or onUpgrade immediately, so
            // their failures surface inside this try.
            dbHelper.getWritableDatabase();
        } catch (Exception e) {
            AppLogger.printStackTraceI(e);
            // the database could not be opened, so recreate it from scratch
            context.deleteDatabase("calls_history");
            CallsHistoryDatabaseOpenHelper callsHistoryDatabaseOpenHelper = new CallsHistoryDatabaseOpenHelper(
                    context);
            dbHelper = callsHistoryDatabaseOpenHelper;
            try {
                dbHelper.getWritableDatabase();
            } catch (Exception e1) {
                AppLogger.printStackTraceI(e1);
                dbHelper = null;
            }
        }
        INSTANCE_REF.set(dbHelper);
        return dbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        createCallTypeTable(database);
        database.execSQL(CallsHistory.Tables.Calls.CREATE_QUERY);
    }

    /**
     * Fills calls_type from the enum, using each constant's numeric code as _id and its toString
     * as name; on an existing database the table is refilled only during an upgrade from below
     * version 7.
     */
    private void createCallTypeTable(SQLiteDatabase database) {
        database.execSQL(CallsHistory.Tables.CallType.CREATE_QUERY);
        CallTypes[] values = CallTypes.values();
        for (CallTypes type : values) {
            ContentValues cv = new ContentValues();
            cv.put("_id", type.toInt());
            cv.put("name", type.toString());
            database.insert("calls_type", null, cv);
        }
    }

    /**
     * Copies the saved rows into the new calls table, letting _id be assigned anew and setting
     * notify_type to '0' so migrated calls are treated as read.
     */
    private static final String SQL_UPGRADE_CALL_HISTORY_TO_7V = "INSERT INTO calls ("
            + "call_type, "
            + "my_user_id, "
            + "user_id, "
            + "user_name, "
            + "call_time, "
            + "notify_type) "
            + "SELECT call_type, "
            + "my_user_id, "
            + "user_id, "
            + "user_name, "
            + "call_time, '0' FROM tmp_calls";

    @Override
    public void onUpgrade(SQLiteDatabase oldDatabase, int oldVersion, int newVersion) {
        if (oldVersion > newVersion) {
            throw new IllegalStateException(
                    "Old db version = " + oldVersion + " higher than new version = " + newVersion);
        } else if (oldVersion < 7) {
            if (oldVersion > 2 && oldVersion < 7) {
                try {
                    String tmpCallsTable = "tmp_calls";
                    String SQL_STORE_CALL_HISTORY_TABLE = "ALTER TABLE calls RENAME TO " + tmpCallsTable;
                    oldDatabase.execSQL(SQL_STORE_CALL_HISTORY_TABLE);
                    oldDatabase.execSQL(CallsHistory.Tables.Calls.CREATE_QUERY);
                    oldDatabase.execSQL(SQL_UPGRADE_CALL_HISTORY_TO_7V);
                    String dropQuery = QueryBuilder.dropTableQuery(tmpCallsTable);
                    oldDatabase.execSQL(dropQuery);
                } catch (Exception e) {
                    AppLogger.printStackTraceI(e);
                }
            } else {
                oldDatabase.execSQL(CallsHistory.Tables.Calls.DROP_QUERY);
                oldDatabase.execSQL(CallsHistory.Tables.Calls.CREATE_QUERY);
            }
            oldDatabase.execSQL(CallsHistory.Tables.CallType.DROP_QUERY);
            createCallTypeTable(oldDatabase);
        }
    }
}
