/*
 * Exposes the chat_history table through a list URI and a single-row URI built from the package's
 * authority. onCreate registers both patterns and fetches the shared database helper; query,
 * insert, update and delete then work on that one table. Each write notifies observers so cursors
 * registered with setNotificationUri can refresh. insert, update and delete catch and log their
 * own exceptions instead of passing them to the caller, returning null or 0.
 */
package com.vc.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.vc.data.db.ChatHistoryDatabaseOpenHelper;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import java.util.HashMap;

public class ChatHistoryProvider extends ContentProvider {
    
    /**
     * Match codes for the whole table and for one row identified by a numeric id.
     */
    public final int CHAT_LIST_URI = 1;
    public final int CHAT_ITEM_URI = CHAT_LIST_URI + 1;
    
    /**
     * Static, so the helper set by the last onCreate is shared by every instance of this provider.
     */
    private static ChatHistoryDatabaseOpenHelper mDBHelper;
    private UriMatcher mUriMatcher;
    
    /**
     * Identity map, so only these column names pass through a caller's projection.
     */
    private static final HashMap<String,String> mChatHistoryMap = new HashMap<String, String>();
    static
    {
    	mChatHistoryMap.put("_id", "_id");
    	mChatHistoryMap.put("date_message", "date_message");
    	mChatHistoryMap.put("userid_from", "userid_from");
    	mChatHistoryMap.put("userid_to", "userid_to");
    	mChatHistoryMap.put("message", "message");
    	mChatHistoryMap.put("outgoing", "outgoing");
    	mChatHistoryMap.put("sent", "sent");
    	mChatHistoryMap.put("already_read", "already_read");
    	mChatHistoryMap.put("notify_type", "notify_type");
    	
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        String packageName = context.getPackageName();        
        String authority = context.getString(R.string.uri_authority_chat, packageName);
        mDBHelper = ChatHistoryDatabaseOpenHelper.getInstance(context);
        
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(authority, "chat_history", CHAT_LIST_URI);
        mUriMatcher.addURI(authority, "chat_history/#", CHAT_ITEM_URI);
        
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
    	// Returns no cursor while onCreate has not yet set the helper.
    	if(mDBHelper==null) return null;    	
    	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();    	
        qb.setTables("chat_history");
        qb.setProjectionMap(mChatHistoryMap);
        // The caller's sortOrder is always replaced, so results are oldest first.
        sortOrder = "date_message ASC";
        // A row URI reads that row: its id is bound as an argument after the caller's.
        if (mUriMatcher.match(uri) == CHAT_ITEM_URI) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        
        // Run The Query
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // Any URI other than a row URI, including one the matcher does not know, reads the whole
        // table filtered only by the caller's selection, with no limit.
        Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to the requested URI so the notifyChange calls in the write methods
        // reach it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (mUriMatcher.match(uri)) {
        case CHAT_LIST_URI:
            return "vnd.android.cursor.dir/vnd.videochat.chat_history";
        case CHAT_ITEM_URI:
            return "vnd.android.cursor.item/vnd.videochat.chat_history";
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
    	Uri insertedUri = null;
    	try
    	{
	    	// проверка на существование даты
	    	String field = "date_message";
	    	if (!values.containsKey(field)) {
	    		Long date_message = System.currentTimeMillis(); 
	            values.put(field, date_message);
	        }
	    	
	    	// проверка на существование поля
	    	field = "userid_from";
	    	if (!values.containsKey(field)){ 
	    		// This is caught below, so a missing sender or recipient makes insert log the
	    		// error and return null.
	    		throw new SQLException("Failed to insert: "+field+" is null");
	    	}
	    	
	    	// проверка на существование поля
	    	field = "userid_to";
	    	if (!values.containsKey(field)){ 
	    		throw new SQLException("Failed to insert: "+field+" is null");
	    	}
	    	
	        // проверка на существование сообщения
	    	field = "message";
	    	if (!values.containsKey(field)){ 
	            values.put(field, "");
	        }
	    	
	    	SQLiteDatabase db = mDBHelper.getWritableDatabase();
	        long rowId = db.insert("chat_history", 
					            		"message", // nullColumnHack
	        
	        		values);
	        // insert returns -1 on failure, which leaves insertedUri null.
	        if (rowId > 0) {
	        	Context context = getContext();
	        	// The id is appended to a base built from a string resource, so row 42 becomes
	        	// that base followed by "/42".
	        	Uri CHAT_HISTORY_CONTENT_Uri = 
	        			Uri.parse(context.getString(R.string.uri_content_chat, context.getPackageName(),"chat_history"));
	            insertedUri = ContentUris.withAppendedId(CHAT_HISTORY_CONTENT_Uri,rowId);
	            context.getContentResolver().notifyChange(insertedUri, null);
	        }
    	}
    	catch(Exception ex)
    	{
    		// Validation and database errors alike end here; the caller only sees a null result.
    		AppLogger.printStackTraceI(ex);
    	}
        return insertedUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
    	int delRows = 0;
    	try
    	{
	        SQLiteDatabase db = mDBHelper.getWritableDatabase();
	        // The URI is not matched here: every delete works on the whole table with the caller's
	        // selection, and the URI serves only for the notification.
	        delRows = db.delete("chat_history", selection, selectionArgs);
	        getContext().getContentResolver().notifyChange(uri, null);
    	}
    	catch(Exception ex)
    	{
    		// On error nothing is rethrown and the method reports 0 deleted rows.
    		AppLogger.printStackTraceI(ex);
    	}
        return delRows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    	int count = 0; 
    	try
    	{
	        SQLiteDatabase db = mDBHelper.getWritableDatabase();
	        // As in query, a row URI adds "_id = ?" after the caller's clause and appends the id
	        // as the last argument, keeping placeholders and values in the same order.
	        if (mUriMatcher.match(uri) == CHAT_ITEM_URI) {
	            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
	            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
	        }
	        // count is 0 both when no row matches and when an exception occurs.
	        count = db.update("chat_history", values, selection, selectionArgs);
	        getContext().getContentResolver().notifyChange(uri, null);
    	}
    	catch(Exception ex)
    	{
    		AppLogger.printStackTraceI(ex);
    	}
        return count;
    }

}
