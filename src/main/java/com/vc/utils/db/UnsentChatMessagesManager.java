/*
 * Stores outgoing chat messages in a local SQLite table so they can be read back and removed
 * later. Each row holds an integer id used as the key, a peer id and the message text.
 * addUnsentMessage writes a row, getAllUnsentMessages reads every row back, and
 * deleteUnsentMessage removes the row with a matching id.
 */
package com.vc.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;

import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class UnsentChatMessagesManager extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "unsentMessagesManager";
    private static final String TABLE_UNSENT_MESSAGES = "unsentMessages";

    private static final String KEY_PEER = "peerId";
    private static final String KEY_MSG = "message";
    private static final String KEY_ID = "id";

    public UnsentChatMessagesManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns are created in the order id, peerId, message, and getAllUnsentMessages relies on
        // this when it reads columns by index 0, 1 and 2. Because id is INTEGER PRIMARY KEY it
        // aliases the rowid, so every id must be unique.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_UNSENT_MESSAGES + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_PEER + " TEXT,"
                + KEY_MSG + " TEXT" + ")";
        db.execSQL(CREATE_CONTACTS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change deletes the whole database file instead of migrating it, so stored
        // messages are not carried over.
        if(oldVersion != newVersion) {
            deleteDataBase();
            new UnsentChatMessagesManager(VCEngine.appInfo().getAppCtx());
        }
    }

    public void addUnsentMessage(UnsentMessage unsentMessage) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_PEER, unsentMessage.getPeerId());
        values.put(KEY_MSG, unsentMessage.getMessage());
        values.put(KEY_ID, unsentMessage.getId());
        // The caller's own id is stored as the key. A duplicate id makes the insert fail, and
        // SQLiteDatabase.insert reports that by returning -1 rather than throwing; that result is
        // not checked here.
        db.insert(TABLE_UNSENT_MESSAGES, null, values);
        db.close();
    }

    public List<UnsentMessage> getAllUnsentMessages() {
        List<UnsentMessage> msgs = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_UNSENT_MESSAGES;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // Column 0 is the integer key read as text and parsed back with Integer.parseInt,
                // followed by the peer and the message in table order.
                UnsentMessage unsentMessage = new UnsentMessage(Integer.parseInt(cursor.getString(0)),
                        cursor.getString(1), cursor.getString(2));
                msgs.add(unsentMessage);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return msgs;
    }

    public synchronized void deleteUnsentMessage(UnsentMessage message) {
        // try-with-resources closes the database after the delete. Read-only and disk I/O failures
        // are only logged, so in those cases the row stays in the table.
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            db.delete(TABLE_UNSENT_MESSAGES, KEY_ID + " = ?",
                    new String[]{String.valueOf(message.getId())});
        } catch (SQLiteReadOnlyDatabaseException | SQLiteDiskIOException e) {
            AppLogger.printStackTraceI(e);
        }
    }

    public void deleteDataBase() {
        try {
            VCEngine.appInfo().getAppCtx().deleteDatabase(DATABASE_NAME);
        } catch (Exception e) {
            AppLogger.printStackTraceI(e);
        }
    }
}
