/*
 * Supplies the current user's call history rows to a RowDataSource consumer, querying the call
 * history database manager fetched from VCEngine on every call. Count, id and offset queries all
 * build their filter from the user id and the optional call type filter. Calling setCallTypeFilter
 * therefore changes what every later query of that kind returns. Lookup by row id applies neither
 * filter.
 */
package com.vc.data.db.call_history.data;

import android.database.Cursor;

import com.vc.data.contacts.MyProfile;
import com.vc.interfaces.ICallHistoryDatabaseManager;
import com.vc.interfaces.RowDataSource;
import com.vc.model.VCEngine;

public class CallHistoryRowDataSource implements RowDataSource {
	/**
	 * COLLATE NOCASE makes the user id comparison ignore case.
	 */
	private static final String SELECTION = "my_user_id COLLATE NOCASE = ?";
	private static final String FILTER_SELECTION = "my_user_id COLLATE NOCASE = ? AND call_type = ?";
	private static final String[] PROJECTION = {"_id",
			"call_type", "user_id",
			"user_name", "call_time",
			"notify_type"
	};
	/**
	 * Both argument arrays are reused and refilled on every query, so an array handed out earlier
	 * is overwritten by the next query.
	 */
	private final String[] mSelectionArgs = new String[1];
	private final String[] mFilterSelectionArgs = new String[2];

	private int mCallTypeFilter;

	private ICallHistoryDatabaseManager getCallDbManager() {
		return VCEngine.getManagers().getData()
				.getCallDbManager();
	}

	private String getSelection() {
		// A filter of 0 means no call type restriction; getSelectionArgs makes the same check, so
		// the placeholder count always matches the argument count.
		return mCallTypeFilter == 0 ? SELECTION : FILTER_SELECTION;
	}

	private String[] getSelectionArgs() {
		final String id = MyProfile.getMyId();
		mSelectionArgs[0] = id;
		mFilterSelectionArgs[0] = id;
		mFilterSelectionArgs[1] = Integer.toString(mCallTypeFilter);
		// Example: filter 2 gives {id, "2"} with FILTER_SELECTION, while filter 0 gives {id} with
		// SELECTION.
		return mCallTypeFilter == 0 ? mSelectionArgs : mFilterSelectionArgs;
	}


	@Override
	public int getRowCount() {
		return getCallDbManager().getCallsHistoryCount(getSelection(), getSelectionArgs());
	}


	@Override
	public Cursor getRowIds() {
		return getCallDbManager().getCallsHistoryIds(getSelection(), getSelectionArgs());
	}


	@Override
	public Cursor getRowByOffset(final int rowOffset) {
		// The offset counts within the filtered set, not the whole table.
		return getCallDbManager().getCallsHistoryRow(PROJECTION, getSelection(), getSelectionArgs(), rowOffset);
	}


	@Override
	public Cursor getRowById(final long rowId) {
		return getCallDbManager().getCallsHistoryRow(PROJECTION, rowId);
	}

	public void setCallTypeFilter(int callTypeFilter) {
		mCallTypeFilter = callTypeFilter;
	}
}
