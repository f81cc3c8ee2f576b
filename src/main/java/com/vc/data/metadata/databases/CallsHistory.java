package com.vc.data.metadata.databases;

/**
 * Tables of the call history database: the calls and the lookup table of call types.
 */
public class CallsHistory {

    public static final class Tables {

        /**
         * One row per call. call_type holds CallTypes.toInt(), notify_type a NotifyVisibilityType
         * value (0 means already seen).
         */
        public static final class Calls {
            public static final String NAME = "calls";
            public static final String CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " + NAME
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + "call_type INTEGER,"
                    + "my_user_id TEXT DEFAULT '',"
                    + "user_id TEXT DEFAULT '',"
                    + "user_name TEXT DEFAULT '',"
                    + "call_time INTEGER,"
                    + "notify_type INTEGER DEFAULT 0);";
            public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + NAME;

            private Calls() {
            }
        }

        /**
         * Id and name of each CallTypes value.
         */
        public static final class CallType {
            public static final String NAME = "calls_type";
            public static final String CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " + NAME
                    + " (_id INTEGER PRIMARY KEY,"
                    + "name TEXT);";
            public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + NAME;

            private CallType() {
            }
        }
    }
}
