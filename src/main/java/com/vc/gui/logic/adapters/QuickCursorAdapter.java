package com.vc.gui.logic.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.vc.interfaces.RowDataSource;
import com.vc.utils.log.AppLogger;

/**
 * A BaseAdapter than can handle very large collections of rows.
 *
 * Rows are fetched from the data source on demand instead of being cached.
 * When the row count is below MAX_ID_COUNT the row ids are loaded once and
 * rows are fetched by id; otherwise rows are fetched by offset.
 * getItem(i) and getView(i) create a new Cursor each time they are called.
 */
public abstract class QuickCursorAdapter extends BaseAdapter {
	// the datasource that provides row data
	protected final RowDataSource mRowDataSource;
	// remember the context
	private final Context mContext;
	
	// this cursor contains valid row ids of our row data
	private Cursor mRowIds = null;
	// number of rows, computed or from the row ids cursor
	private int mSize = 0;

	private final static String TAG = null;

	/**
	 * At or above this row count no id cursor is loaded, and rows are fetched by offset. For
	 * example, 100000 rows use offset mode.
	 */
	private static final int MAX_ID_COUNT = 100000;
	/**
	 * Construct a QuickCursorAdapter
	 * 
	 * @param context the application context
	 * @param dataSource provides the actual rows
	 */
	public QuickCursorAdapter(Context context, RowDataSource dataSource) {
		// Must be set before updateRowIds, which reads it in this constructor.
		mRowDataSource = dataSource;
		mContext = context;
		//Setup the row id source
		updateRowIds();
	}
	/**
	 * Update the row Id table
	 */
	protected void updateRowIds() {
		// measure query time
		long t1 = System.currentTimeMillis();
		// first, get the row count, that is quick.
		// this limits the number of row ids that we ask for
		mSize = mRowDataSource.getRowCount();
		// close the previous row id cursor
		if (mRowIds != null) mRowIds.close();
		// do we have to use limits?
		if (mSize < MAX_ID_COUNT ) {
			// The count is replaced by the id cursor's count, so getView positions stay inside
			// that cursor. If getRowIds returns null, the row count is kept and getView reads by
			// offset.
			mRowIds = mRowDataSource.getRowIds();
			if (mRowIds != null) {
				mSize = mRowIds.getCount();
			}
		} else {
			// we get no row ids. The dataset is too large.
			// we'll fetch rows from the database directly
			mRowIds = null;
		}
		long t2 = System.currentTimeMillis();
		// Elapsed milliseconds of the count and id query.
		AppLogger.i(TAG, "get ids time  = " + (t2 - t1));
	}

	@Override
	public int getCount() {
		return mSize;
	}

	@Override
	/**
	 * Returns a new cursor from the data source for the given row offset.
	 * 
	 * This method will not retrieve the item with the given id.
	 * It will access the database table directly, by row offset.
	 */
	public Cursor getItem(int position) {
		
		// get a new cursor from the data source
		Cursor c= mRowDataSource.getRowByOffset(position);
		
		// Always reads by offset, even when ids are loaded. The caller owns the new cursor and
		// must close it.
		return c;
		
	}

	/**
	 * Row ids are not used; the position is returned as the id.
	 */
	@Override
	public long getItemId(int i) {

		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		// The Cursor that will hold the adapter data.
		// Each call to getView() creates and releases
		// a new cursor.
		Cursor c = null;
		
		// if we have row ids, 
		if (mRowIds != null) {
			// get the row with the id specified
			mRowIds.moveToPosition(i);
			// Column 0 of the id cursor holds the row id.
			long id = mRowIds.getLong(0);
			c = mRowDataSource.getRowById(id);
		} else {
			// if our data set is too large
			c = mRowDataSource.getRowByOffset(i);
		}
		// if we have to inflate the view
		if (view == null) {
			// The cursor passed here may be null.
			view = inflateView(mContext, c, viewGroup);
		}
		// update the view
		if (c != null) {
			// The cursor is closed right after this call, so updateView must not keep it.
			updateView(view, mContext, c);
			// release the cursor we used
			c.close();
		}
		return view;
	}
	
    // derived class must implement these methods
	abstract public View inflateView(Context context, Cursor cursor, ViewGroup parent);
	/**
	 * Fills an existing or recycled view from the current row.
	 */
	abstract public void updateView(View view,	Context context, Cursor cursor);
}
