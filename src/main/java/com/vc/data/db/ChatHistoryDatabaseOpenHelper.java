/*
 * Keeps chat messages in the chat_history table and per-chat page records in the chat_pages table,
 * inside one SQLite database shared through a single helper instance. getInstance builds the
 * helper lazily and opens the database at once, so creation or upgrade runs there rather than on a
 * later read. If that open fails, it deletes the database file and retries once. onCreate builds
 * both tables through createTables, and onUpgrade migrates older schema versions to version 10,
 * picking one branch by the stored version.
 */
package com.vc.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vc.utils.log.AppLogger;

import java.util.concurrent.atomic.AtomicReference;

public class ChatHistoryDatabaseOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = ChatHistoryDatabaseOpenHelper.class.getSimpleName();

    /**
     * Only gates the upgrade log line in onUpgrade; nothing in this class changes it.
     */
    private static boolean PRINT_LOG = false;

    /**
     * Every column besides the key and date has a default, so inserts may omit them; boolean flags
     * are stored as 0 or 1.
     */
    private static final String SQL_CREATE_MESSAGES_HISTORY = "CREATE TABLE IF NOT EXISTS chat_history"
            + " (_id INTEGER PRIMARY KEY,"
            + "date_message INTEGER,"
            + "userid_from TEXT DEFAULT '',"
            + "userid_to TEXT DEFAULT '',"
            + "message TEXT DEFAULT '',"
            + "chat_id TEXT DEFAULT '',"
            + "multi_recipient BOOLEAN DEFAULT 0,"
            + "outgoing BOOLEAN DEFAULT 0,"
            + "sent BOOLEAN DEFAULT 0,"
            + "already_read BOOLEAN DEFAULT 0,"
            + "notify_type INTEGER DEFAULT 0,"
            + "buzzed BOOLEAN DEFAULT 0);";

    private static final String SQL_CREATE_CHAT_PAGES = "CREATE TABLE IF NOT EXISTS chat_pages"
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + "page_owner_id TEXT DEFAULT '',"
            + "page_interlocutor_id TEXT DEFAULT '',"
            + "chat_id TEXT DEFAULT '',"
            + "chat_title TEXT DEFAULT '',"
            + "page_date_last_showing INTEGER,"
            + "multi_recipient BOOLEAN DEFAULT 0,"
            + "page_opened BOOLEAN DEFAULT 0);";

    /**
     * Holds the shared helper; a stored null makes the next getInstance call try the whole open
     * sequence again.
     */
    private static final AtomicReference<ChatHistoryDatabaseOpenHelper> INSTANCE_REF = new AtomicReference<>();

    private ChatHistoryDatabaseOpenHelper(Context context) {
        // The version argument 10 must match the newVersion values tested in onUpgrade, or no
        // upgrade branch will run.
        super(context, "trueconf.db", null, 10);
    }

    public static ChatHistoryDatabaseOpenHelper getInstance(Context ctx) {
        ChatHistoryDatabaseOpenHelper openHelper;

        if ((openHelper = INSTANCE_REF.get()) == null) {
            try {
                openHelper = new ChatHistoryDatabaseOpenHelper(ctx);
                //force creating database
                openHelper.getWritableDatabase();
            } catch (Exception e) {
                // Any failure lands here, including the IllegalStateException that onUpgrade
                // throws, so such a database is wiped and rebuilt empty.
                AppLogger.printStackTraceI(e);

                //in case of problems we reset db
                ctx.deleteDatabase("trueconf.db");
                openHelper = new ChatHistoryDatabaseOpenHelper(ctx);

                try {
                    openHelper.getWritableDatabase();
                } catch (Exception ex) {
                    AppLogger.printStackTraceI(ex);
                    // Returning null after the second failure means callers must handle a null
                    // helper.
                    openHelper = null;
                }
            }

            INSTANCE_REF.set(openHelper);
        }

        return openHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * Each statement has its own try so one failing table does not stop the other; IF NOT EXISTS
     * lets onUpgrade call this over an existing chat_pages without error.
     */
    private void createTables(SQLiteDatabase db) {
        try {
            db.execSQL(SQL_CREATE_MESSAGES_HISTORY);
        } catch (Exception e) {
            AppLogger.w(TAG, "Error create or upgrade database: " + e.getMessage());
        }

        try {
            db.execSQL(SQL_CREATE_CHAT_PAGES);
        } catch (Exception e) {
            AppLogger.w(TAG, "Error create or upgrade database: " + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        final String FIELD_PAGE_OPEND = "page_opened = ?";
        final String[] PARAM_FALSE = new String[]{"FALSE"};
        final String[] PARAM_TRUE = new String[]{"TRUE"};

        if (PRINT_LOG)
            AppLogger.w(TAG, "Upgrading database from version "
                    + oldVersion + " to " + newVersion);

        // Only the first matching branch runs; for example oldVersion 6 skips the first branch and
        // runs the one for versions below 7.
        if (oldVersion > newVersion) {
            throw new IllegalStateException("Old db version = " + oldVersion
                    + " higher than new version = " + newVersion);
        } else if (oldVersion < 5
                && newVersion == 10) {
            // Before version 5 all chat_history rows are dropped while chat_pages is kept and
            // gets the columns added since. createTables then rebuilds chat_history with the
            // current columns.
            db.execSQL("DROP TABLE IF EXISTS chat_history");
            // These three chat_pages columns are absent before version 9, so every branch up to
            // that one adds them.
            db.execSQL("ALTER TABLE chat_pages ADD COLUMN multi_recipient BOOLEAN DEFAULT 0");
            db.execSQL("ALTER TABLE chat_pages ADD COLUMN chat_id TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE chat_pages ADD COLUMN chat_title TEXT DEFAULT ''");
            createTables(db);
        } else if (oldVersion < 7
                && newVersion == 10) {
            // Reached for versions 5 and 6, which lack all five of these chat_history columns,
            // already_read included.
            db.execSQL("ALTER TABLE chat_history ADD COLUMN already_read BOOLEAN DEFAULT 0");
            db.execSQL("ALTER TABLE chat_history ADD COLUMN notify_type INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE chat_history ADD COLUMN chat_id TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE chat_history ADD COLUMN multi_recipient BOOLEAN DEFAULT 0");
            db.execSQL("ALTER TABLE chat_history ADD COLUMN buzzed BOOLEAN DEFAULT 0");
            db.execSQL("ALTER TABLE chat_pages ADD COLUMN multi_recipient BOOLEAN DEFAULT 0");
            db.execSQL("ALTER TABLE chat_pages ADD COLUMN chat_id TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE chat_pages ADD COLUMN chat_title TEXT DEFAULT ''");

            // Rows whose page_opened equals the text TRUE are rewritten with boolean true, and the
            // next update does the same for FALSE, so the column ends up holding numbers.
            ContentValues true_data = new ContentValues();
            true_data.put("page_opened", true);
            db.update("chat_pages", true_data, FIELD_PAGE_OPEND, PARAM_TRUE);

            ContentValues false_data = new ContentValues();
            false_data.put("page_opened", false);
            db.update("chat_pages", false_data, FIELD_PAGE_OPEND, PARAM_FALSE);
        } else if (oldVersion < 8
                && newVersion == 10) {
            // Reached for version 7, which already has already_read, so only four chat_history
            // columns are added.
            db.execSQL("ALTER TABLE chat_history ADD COLUMN notify_type INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE chat_history ADD COLUMN chat_id TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE chat_history ADD COLUMN multi_recipient BOOLEAN DEFAULT 0");
            db.execSQL("ALTER TABLE chat_history ADD COLUMN buzzed BOOLEAN DEFAULT 0");
            db.execSQL("ALTER TABLE chat_pages ADD COLUMN multi_recipient BOOLEAN DEFAULT 0");
            db.execSQL("ALTER TABLE chat_pages ADD COLUMN chat_id TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE chat_pages ADD COLUMN chat_title TEXT DEFAULT ''");

            ContentValues true_data = new ContentValues();
            true_data.put("page_opened", true);
            db.update("chat_pages", true_data, FIELD_PAGE_OPEND, PARAM_TRUE);

            ContentValues false_data = new ContentValues();
            false_data.put("page_opened", false);
            db.update("chat_pages", false_data, FIELD_PAGE_OPEND, PARAM_FALSE);
        } else if (oldVersion < 9
                && newVersion == 10) {
            // Reached for version 8; notify_type already exists.
            db.execSQL("ALTER TABLE chat_history ADD COLUMN chat_id TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE chat_history ADD COLUMN multi_recipient BOOLEAN DEFAULT 0");
            db.execSQL("ALTER TABLE chat_history ADD COLUMN buzzed BOOLEAN DEFAULT 0");
            db.execSQL("ALTER TABLE chat_pages ADD COLUMN multi_recipient BOOLEAN DEFAULT 0");
            db.execSQL("ALTER TABLE chat_pages ADD COLUMN chat_id TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE chat_pages ADD COLUMN chat_title TEXT DEFAULT ''");

            ContentValues true_data = new ContentValues();
            true_data.put("page_opened", true);
            db.update("chat_pages", true_data, FIELD_PAGE_OPEND, PARAM_TRUE);

            ContentValues false_data = new ContentValues();
            false_data.put("page_opened", false);
            db.update("chat_pages", false_data, FIELD_PAGE_OPEND, PARAM_FALSE);
        } else if (oldVersion < 10
                && newVersion == 10) {
            // Reached for version 9, whose only gap is buzzed, so page_opened is left unchanged
            // here.
            db.execSQL("ALTER TABLE chat_history ADD COLUMN buzzed BOOLEAN DEFAULT 0");
        }
    }
}
