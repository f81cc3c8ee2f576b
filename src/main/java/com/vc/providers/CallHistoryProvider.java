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
import android.text.TextUtils;

import com.vc.data.db.CallsHistoryDatabaseOpenHelper;
import com.vc.videochat.R;

import java.util.HashMap;

/**
 * Call log stored in the "calls" table. The authority and URI bases are built from string
 * resources formatted with the package name.
 */
public class CallHistoryProvider extends ContentProvider {
	
	private static final String TAG = CallHistoryProvider.class.getSimpleName();
	   
    /**
     * ROW_OFFSET is both a match code and a URI kind. Its value 3 must stay distinct from CALLS
     * (1) and CALL_ID (2).
     */
    private static final int ROW_OFFSET = 3;   
    private static final String WHERE_CALL_HISTORY_ROW_ID = "_id = ?";   
    
    /**
     * Database Helper Class Used To Create Or Open Database
     */
    private CallsHistoryDatabaseOpenHelper mOpenHelper;   

    /**
     * UriMatcher Used To Handle Different Designs Of The URI's Passed To The Provider
     */
    private UriMatcher mUriMatcher;   
    private Uri mContentIdUriBase;
    private Uri mContentRecordUriBase;
    private Uri mContentUri;   

    /** 
     * Maps Query Column Names To Database Column Names.
     */
    private HashMap<String, String> mProjectionMap;    
    
    /** 
     * Private Numeric Codes Used For Matching Uri Requests
     */
    private static final int CALLS = 1;   
    private static final int CALL_ID = CALLS + 1; 

    
    @Override
    public boolean onCreate() {
        Context context = getContext();
        String packageName = context.getPackageName();
                
        // This authority must equal the one declared for the provider, or no URI will match.
        String authority = context.getString(R.string.uri_authority_call,packageName);
    	mOpenHelper = CallsHistoryDatabaseOpenHelper.getInstance(context);
         
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(authority, "calls", CALLS);
        mUriMatcher.addURI(authority, "calls/#", CALL_ID);
        // "calls_ROW/4" selects the single row at offset 4 of the sorted result.
        mUriMatcher.addURI(authority, "calls_ROW/#", ROW_OFFSET);
        
        String contentIdUriBaseStr = context.getString(R.string.uri_content_call_id, packageName,"calls");        
        String contentRecordUriBaseStr = context.getString(R.string.uri_content_call_record, packageName,"calls");        
        String contentUri = context.getString(R.string.uri_content_call, packageName,"calls");        
        
        mContentIdUriBase = Uri.parse(contentIdUriBaseStr);        
        mContentRecordUriBase = Uri.parse(contentRecordUriBaseStr);        
        mContentUri = Uri.parse(contentUri);
        
        // Identity mapping. Once it is set on the query builder, a projection column missing here
        // makes the query throw.
        mProjectionMap = new HashMap<String, String>();   
        mProjectionMap.put("_id", "_id");        
        mProjectionMap.put("call_type", "call_type");        
        mProjectionMap.put("my_user_id", "my_user_id");        
        mProjectionMap.put("user_id", "user_id");        
        mProjectionMap.put("user_name", "user_name");        
        mProjectionMap.put("call_time", "call_time");        
        mProjectionMap.put("notify_type", "notify_type");        
         
        return true;
    }
    
    /*(non-Javadoc)
     * @see android.content.ContentProvider#getType(android.net.Uri)
     */
    @Override
    public String getType(Uri uri) {
        switch (mUriMatcher.match(uri)) {
        case CALLS:
            return "vnd.android.cursor.dir/vnd.videochat.call_history";
        case CALL_ID:
        case ROW_OFFSET:
            return "vnd.android.cursor.item/vnd.videochat.call_history";
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
    
    /* (non-Javadoc)
     * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();   
        qb.setTables("calls");   
        
        String limit = null;
        
        String orderBy;
        
        switch (mUriMatcher.match(uri)) {
        case CALLS:
            qb.setProjectionMap(mProjectionMap);
            break;

        case CALL_ID:
            qb.setProjectionMap(mProjectionMap);
            // The row id from the path is bound as an argument rather than pasted into the SQL;
            // its clause goes after the caller's, as its argument does.
            selection = DatabaseUtils.concatenateWhere(selection, WHERE_CALL_HISTORY_ROW_ID);
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {
                uri.getLastPathSegment()
            });
            break;

        case ROW_OFFSET:
            qb.setProjectionMap(mProjectionMap);
            // Selects A Single Row At The Offset Given In The Uri
            limit = new StringBuilder().append(uri.getLastPathSegment()).append(",1").toString();
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // If No Sort Order Is Specified Use The Default
        if (TextUtils.isEmpty(sortOrder)) {
            // Newest first. This also applies to ROW_OFFSET, so offset 0 is the latest call.
            orderBy = "call_time DESC";
        } else {
            // Otherwise, Use The Sort Order That Was Provided
            orderBy = sortOrder;
        }
        // Run The Query
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy, limit);
        // Observers of this exact URI are told when notifyChange is called for it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }
    
    
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        if (mUriMatcher.match(uri) != CALLS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // A Map To Hold The New Record's Values.
        ContentValues values;

        // If The Incoming Values Are Not Null, Then Use Those Values
        if (initialValues != null) {
            // Copied so the default added below never changes the caller's map. Null input gives
            // an empty row.
            values = new ContentValues(initialValues);
        } else {
            // Otherwise, Create A New Value Map
            values = new ContentValues();
        }
        
        // call_time defaults to the insert time in epoch milliseconds.
        if (values.containsKey("call_time") == false) {
            values.put("call_time", System.currentTimeMillis());
        }
        
        // Get A Writable Database Instance If One Is Not Already Open
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Performs The Insert And Returns The New Row id
        long rowId = db.insert("calls", null, values);

        // db.insert returns -1 on failure, which falls through to the exception.
        if (rowId > 0) {            
            // If The Insert Succeded, The rowId Exists, And Is Appended To The Content Id Uri Base
            Uri noteUri = ContentUris.withAppendedId(mContentIdUriBase, rowId);
            // Notifies Any Listeners That The Data Has Changed
            getContext().getContentResolver().notifyChange(noteUri, null);
            // The returned URI ends in the new row id, e.g. 17. Only this URI is notified.
            return noteUri;
        }
        // There Was A Failure Inserting A Row, So Throw An Exception
        throw new android.database.SQLException("Failed to insert row into " + uri);        
    }
    
    /* (non-Javadoc)
     * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String finalWhere = null;
        int count = 0;
        switch (mUriMatcher.match(uri)) {
        case CALLS:
            count = db.delete("calls", where, whereArgs);
            break;
        case CALL_ID:
            finalWhere = DatabaseUtils.concatenateWhere(
                    "_id = " + ContentUris.parseId(uri), where);
            count = db.delete("calls", finalWhere, whereArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }







	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
        // Opens The Database Object In "Write" Mode.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;
        String finalWhere;

        switch (mUriMatcher.match(uri)) {
        case CALLS:
            // Does The Update And Returns The Number Of Rows Updated.
            count = db.update(
                "calls",                      // The Database Table Name.
                values,                       // A Map Of Column Names, And The Values To Use To
                                              // Update The Columns.
                where,                        // The Where Clause Column Names.
                whereArgs                     // The Where Clause Column Values To Select On.
            );
            break;

        case CALL_ID:
            /*
             * Builds A Final WHERE Clause From The User's Where Clause, Restricted To The
             * Desired History Row Id, Whose Value Is Bound Last.
             */
            finalWhere = DatabaseUtils.concatenateWhere(where, WHERE_CALL_HISTORY_ROW_ID);

            /*
             * Appends The Row Id To The Where Clause Values.
             */
            whereArgs = DatabaseUtils.appendSelectionArgs(whereArgs, new String[] {
                String.valueOf(ContentUris.parseId(uri))
            });

            // Does The Update And Returns The Number Of Rows Updated.
            count = db.update(
                "calls",                      // The Database Table Name.
                values,                       // A Map Of Column Names, And The Values To Use To
                                              // Update The Columns.
                finalWhere,                     // The Final WHERE Clause To Use
                                              // Placeholders For Whereargs,
                whereArgs                     // The Where Clause Column Values To Select On, Or
                                              // Null.
            );
            break;
        // If The Incoming Pattern Matches None Of The Defined Constants
        default:
            // Throws An Exception.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        /*Gets a handle to the content resolver object for the current context, and notifies it
         * that the incoming URI changed. The object passes this along to the resolver framework,
         * and observers that have registered themselves for the provider are notified.
         */
        getContext().getContentResolver().notifyChange(uri, null);

        // Returns The Number Of Updated Rows
        return count;
	} 

}
