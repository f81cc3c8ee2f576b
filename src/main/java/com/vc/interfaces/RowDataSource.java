/*
 * Cursor-based row source: a row count, all ids, and single rows looked up by id or by offset.
 */
package com.vc.interfaces;

import android.database.Cursor;

public interface RowDataSource {
    public int getRowCount();

    public Cursor getRowIds();
    public Cursor getRowById(long id);
    public Cursor getRowByOffset(int position);
}
