/*
 * Defines the database file name, table names and column names for two chat tables as string
 * constants that query code builds SQL from: one table holds a row per message, the other a row
 * per chat page. Each table class offers bare column names, the same names prefixed with the table
 * name, case-insensitive comparison expressions, content MIME types and ORDER BY fragments.
 * Nothing here holds state or is instantiated, and every value is fixed when the class loads.
 */
package com.vc.data.metadata.databases;

import android.provider.BaseColumns;

public class ChatsHistory {
    public static final String DATABASE_NAME = "trueconf.db";
    public static final int DATABASE_VERSION = 10;

    public static final class Tables {

        public static final class ChatHistoryTable {
            /**
             * Bare column names for chat_history. Implementing BaseColumns adds the standard _ID
             * ("_id") and _COUNT names, and _ID is the first name FullColumnName qualifies.
             */
            public static final class Columns implements BaseColumns{
                public static final String SENDER_ID = "userid_from";
                public static final String RECIPIENT_ID = "userid_to";
                public static final String MESSAGE_TEXT = "message";
                public static final String DATE_OF_RECEIPT = "date_message";
                public static final String CHAT_ID = "chat_id";
                public static final String IS_MULTI_RECIPIENT = "multi_recipient";
                public static final String IS_OUTGOING = "outgoing";
                public static final String IS_SENT = "sent";
                public static final String IS_READED = "already_read";
                public static final String IS_BUZZED="buzzed";
                public static final String NOTIFY_TYPE = "notify_type";
            }

            /**
             * Column names prefixed with the table name, for SQL that joins this table with
             * chat_pages, where "chat_id" and "multi_recipient" exist in both tables and would
             * otherwise be ambiguous; for example SENDER_ID becomes "chat_history.userid_from".
             */
            public static final class FullColumnName{
                public static final String _ID = getName(Columns._ID);
                public static final String SENDER_ID = getName(Columns.SENDER_ID);
                public static final String RECIPIENT_ID = getName(Columns.RECIPIENT_ID);
                public static final String MESSAGE_TEXT = getName(Columns.MESSAGE_TEXT);
                public static final String DATE_OF_RECEIPT = getName(Columns.DATE_OF_RECEIPT);
                public static final String CHAT_ID = getName(Columns.CHAT_ID);
                public static final String IS_MULTI_RECIPIENT = getName(Columns.IS_MULTI_RECIPIENT);
                public static final String IS_OUTGOING = getName(Columns.IS_OUTGOING);
                public static final String IS_SENT = getName(Columns.IS_SENT);
                public static final String IS_READED = getName(Columns.IS_READED);
                public static final String IS_BUZZED=getName(Columns.IS_BUZZED);
                public static final String NOTIFY_TYPE = getName(Columns.NOTIFY_TYPE);

                /**
                 * This works during static initialization even though NAME is declared further
                 * down, because NAME is a compile-time constant that the compiler inlines rather
                 * than a field read at run time.
                 */
                private static final String getName(final String column) {
                    return (NAME + '.' + column);
                }
            }

            /**
             * Expressions with SQLite's NOCASE collation appended, so comparisons and sorting on
             * these ids ignore ASCII letter case; for example SENDER_ID yields "userid_from
             * COLLATE NOCASE". They are suited to WHERE and ORDER BY clauses, not to places that
             * expect a plain column name.
             */
            public static final class NoCaseColumns implements BaseColumns{
                public static final String SENDER_ID = Columns.SENDER_ID + " COLLATE NOCASE";
                public static final String RECIPIENT_ID = Columns.RECIPIENT_ID + " COLLATE NOCASE";
            }

            public static final String NAME = "chat_history";
            /**
             * MIME types in the Android content-provider form: "dir" for a set of rows and "item"
             * for a single row, each ending in the table name.
             */
            public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.videochat." + NAME;
            public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.videochat." + NAME;

            /**
             * ORDER BY fragments on the receipt date: the default lists messages oldest first, the
             * inverted one newest first.
             */
            public static final String DEFAULT_SORT_ORDER = Columns.DATE_OF_RECEIPT + " ASC";
            public static final String INVERT_SORT_ORDER = Columns.DATE_OF_RECEIPT + " DESC";

            private ChatHistoryTable() {
            }
        }

        public static final class ChatPageTable {
            /**
             * Bare column names for chat_pages; "chat_id" and "multi_recipient" repeat the names
             * used in chat_history, which is why the qualified forms below exist.
             */
            public static final class Columns implements BaseColumns{
                public static final String OWNER = "page_owner_id";
                public static final String INTERLOCUTOR = "page_interlocutor_id";
                public static final String CHAT_ID = "chat_id";
                public static final String CHAT_TITLE = "chat_title";
                public static final String LAST_SHOW_DATE = "page_date_last_showing";
                public static final String IS_MULTI_RECIPIENT = "multi_recipient";
                public static final String IS_OPENED = "page_opened";
            }

            /**
             * Same prefixing scheme as for the message table; for example OWNER becomes
             * "chat_pages.page_owner_id".
             */
            public static final class FullColumnName{
                public static final String _ID = getName(Columns._ID);
                public static final String OWNER = getName(Columns.OWNER);
                public static final String INTERLOCUTOR = getName(Columns.INTERLOCUTOR);
                public static final String CHAT_ID = getName(Columns.CHAT_ID);
                public static final String CHAT_TITLE = getName(Columns.CHAT_TITLE);
                public static final String LAST_SHOW_DATE = getName(Columns.LAST_SHOW_DATE);
                public static final String IS_MULTI_RECIPIENT = getName(Columns.IS_MULTI_RECIPIENT);
                public static final String IS_OPENED = getName(Columns.IS_OPENED);

                private static final String getName(final String column) {
                    return (NAME + '.' + column);
                }
            }

            public static final class NoCaseColumns implements BaseColumns{
                public static final String OWNER = Columns.OWNER+ " COLLATE NOCASE";
                public static final String INTERLOCUTOR = Columns.INTERLOCUTOR + " COLLATE NOCASE";
            }

            public static final String NAME = "chat_pages";
            public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.videochat." + NAME;
            public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.videochat." + NAME;

            /**
             * Pages sort by their last-shown date, most recent first, unlike messages, which
             * default to oldest first.
             */
            public static final String DEFAULT_SORT_ORDER = Columns.LAST_SHOW_DATE + " DESC";

            /**
             * Private constructor, because the class only carries constants.
             */
            private ChatPageTable() {
            }
        }
    }
}
