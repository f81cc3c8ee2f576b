package com.vc.utils.db;

/**
 * Builders of SQL text whose values go in as parameters.
 */
public class QueryBuilder {

    public static String dropTableQuery(String table) {
        return "DROP TABLE IF EXISTS " + table;
    }

    /**
     * "column IN (?,?,?)" with count placeholders.
     */
    public static String createInStatement(String column, int count) {
        StringBuilder sb = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.append(')').toString();
    }
}
