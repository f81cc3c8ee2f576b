/*
 * Tests the call-log content provider through the app's ContentResolver, by its whole-table URI,
 * row-id URI and newest-first offset URI. Before each test, every row of the calls table is
 * deleted and two calls are inserted: bob at time 1000 and carol at 2000. Their row ids are kept
 * for the row-URI tests.
 */
package com.vc.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.vc.Harness;

import androidx.test.core.app.ApplicationProvider;

import com.vc.data.db.CallsHistoryDatabaseOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The call log provider, reached through a ContentResolver on its authority as Android would. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryProviderTest {
    /**
     * The table URI; a row id appended to it addresses one row.
     */
    private static final Uri CALLS = Uri.parse("content://com.vc.videochat.calls/calls");
    private ContentResolver resolver;
    private long bob;
    private long carol;

    @Before
    public void twoCalls() {
        resolver = Harness.app().getContentResolver();
        // The open helper is one per process; start each test from an empty table.
        CallsHistoryDatabaseOpenHelper.getInstance(ApplicationProvider.getApplicationContext()).getWritableDatabase().delete("calls", null, null);
        // insert returns the new row's URI, and parseId takes the id from its last segment.
        bob = ContentUris.parseId(resolver.insert(CALLS, call("bob", 1000)));
        carol = ContentUris.parseId(resolver.insert(CALLS, call("carol", 2000)));
    }

    private static ContentValues call(String peer, long time) {
        ContentValues v = new ContentValues();
        v.put("my_user_id", "alice");
        v.put("user_id", peer);
        v.put("call_time", time);
        // notify_type 2 is above 0, so both rows match the later "notify_type > ?" selections
        // until one is updated.
        v.put("notify_type", 2);
        return v;
    }

    private String peerOf(Uri uri, String selection, String... args) {
        try (Cursor c = resolver.query(uri, new String[]{"user_id"}, selection, args, null)) {
            // Returns null when no row matches, so a test can check for no match with
            // assertEquals(null, …).
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void rowUriSelectsThatRowAlongWithCallerSelection() {
        assertEquals("bob", peerOf(ContentUris.withAppendedId(CALLS, bob), null));
        assertEquals("bob", peerOf(ContentUris.withAppendedId(CALLS, bob), "user_id = ?", "bob"));
        // The caller's selection is combined with the row id, so carol's row asked for bob gives
        // nothing.
        assertEquals(null, peerOf(ContentUris.withAppendedId(CALLS, carol), "user_id = ?", "bob"));
    }

    @Test
    public void offsetUriCountsFromTheNewestCall() {
        // calls_ROW takes an offset rather than an id: 0 is carol (time 2000), the newer call, and
        // 1 is bob (1000).
        assertEquals("carol", peerOf(Uri.parse("content://com.vc.videochat.calls/calls_ROW/0"), null));
        assertEquals("bob", peerOf(Uri.parse("content://com.vc.videochat.calls/calls_ROW/1"), null));
    }

    @Test
    public void updateAndDeleteByRowUriTouchOnlyThatRow() {
        ContentValues read = new ContentValues();
        read.put("notify_type", 0);
        // Only bob's row is touched: its notify_type 2 matches "> 0" and becomes 0, so the update
        // counts 1.
        assertEquals(1, resolver.update(ContentUris.withAppendedId(CALLS, bob), read, "notify_type > ?", new String[]{"0"}));
        // Carol is now the only row with notify_type above 0.
        assertEquals("carol", peerOf(CALLS, "notify_type > ?", "0"));
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(CALLS, carol), null, null));
        try (Cursor c = resolver.query(CALLS, null, null, null, null)) {
            // Of two rows, deleting carol's leaves one.
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void insertStampsTheTimeAndUnknownUrisAreRefused() {
        long before = System.currentTimeMillis();
        // The values are empty, yet the inserted row gets a call_time no earlier than the moment
        // before the insert.
        Uri dave = resolver.insert(CALLS, new ContentValues());
        try (Cursor c = resolver.query(dave, new String[]{"call_time"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getLong(0) >= before);
        }
        // A single-row URI reports the item MIME type.
        assertEquals("vnd.android.cursor.item/vnd.videochat.call_history", resolver.getType(dave));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(Uri.parse("content://com.vc.videochat.calls/other"), null, null, null, null));
        // Inserting is refused on a row URI, just as querying is refused on an unknown path.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(dave, call("x", 1)));
    }
}
