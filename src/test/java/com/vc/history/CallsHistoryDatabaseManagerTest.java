/*
 * Tests CallsHistoryDatabaseManager on the calls table, which is emptied and refilled before each
 * test. The setup adds four missed calls whose last argument marks them unread (true) or read
 * (false). Three calls are to bob under three owners (alice, dave and an empty owner), and one
 * read call is to carol under alice. These rows drive the unread and all-calls counts, the
 * missed-peer list, the clearing calls and the newest-first offsets.
 */
package com.vc.history;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.vc.data.db.CallsHistoryDatabaseManager;
import com.vc.data.enums.CallHistoryRow;
import com.vc.data.enums.CallTypes;

import androidx.test.core.app.ApplicationProvider;

import com.vc.data.db.CallsHistoryDatabaseOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The SQLite call table the missed-call marks and counters rest on. */
@RunWith(RobolectricTestRunner.class)
public class CallsHistoryDatabaseManagerTest {
    private final CallsHistoryDatabaseManager db = new CallsHistoryDatabaseManager();

    @Before
    public void calls() {
        // The open helper is one per process; start each test from an empty table.
        CallsHistoryDatabaseOpenHelper.getInstance(ApplicationProvider.getApplicationContext()).getWritableDatabase().delete("calls", null, null);
        // alice→bob unread at 1000; alice→carol read at 2000; dave→bob unread at 3000; an empty
        // owner→bob unread at 4000.
        db.addCall(CallTypes.DEFAULT_MISSED_CALL, "alice@s", "bob@s", "Bob", 1000, true);
        db.addCall(CallTypes.DEFAULT_MISSED_CALL, "alice@s", "carol@s", "Carol", 2000, false);
        db.addCall(CallTypes.DEFAULT_MISSED_CALL, "dave@s", "bob@s", "Bob", 3000, true);
        db.addCall(CallTypes.DEFAULT_MISSED_CALL, "", "bob@s", "Bob", 4000, true);
    }

    @Test
    public void unreadAndAllCallsAreCountedPerUserIgnoringCase() {
        // The owner is matched ignoring case, and of alice's two calls only bob's is unread.
        assertEquals(1, db.getCallsHistoryCount("ALICE@s", null, CallHistoryRow.UNREAD));
        assertEquals(2, db.getCallsHistoryCount("alice@s", null, CallHistoryRow.ANY));
        assertEquals(1, db.getCallsHistoryCount("alice@s", "BOB@s", CallHistoryRow.ANY));
        assertEquals(0, db.getCallsHistoryCount("alice@s", "carol@s", CallHistoryRow.UNREAD));
        // The empty owner's row exists, yet counting for "" gives 0.
        assertEquals(0, db.getCallsHistoryCount("", null, CallHistoryRow.ANY));
        // Only unread calls make a missed peer, so carol's read call leaves bob alone.
        assertEquals(Arrays.asList("bob@s"), db.getMissedPeers("alice@s"));
    }

    @Test
    public void clearingMissedMarksLeavesTheCalls() {
        // Clears the unread mark on bob's calls under every owner, alice and dave alike, as the
        // two counts below show.
        db.clearMissedFromUser("bob@s");
        assertEquals(0, db.getCallsHistoryCount("alice@s", null, CallHistoryRow.UNREAD));
        assertEquals(0, db.getCallsHistoryCount("dave@s", null, CallHistoryRow.UNREAD));
        // The marks go but both of alice's calls stay.
        assertEquals(2, db.getCallsHistoryCount("alice@s", null, CallHistoryRow.ANY));

        db.addCall(CallTypes.DEFAULT_MISSED_CALL, "alice@s", "carol@s", "Carol", 5000, true);
        // Marks every call read, including the unread carol call just added.
        db.markAllCallsAsReaded();
        assertEquals(0, db.getCallsHistoryCount("alice@s", null, CallHistoryRow.UNREAD));
    }

    @Test
    public void rowsComeNewestFirstByOffsetAndAUserHistoryIsCleared() {
        // Offset 0 is alice's newest call: carol at 2000 comes before bob at 1000.
        try (Cursor c = db.getCallsHistoryRow(new String[]{"user_id"}, "my_user_id = ?", new String[]{"alice@s"}, 0)) {
            c.moveToFirst();
            assertEquals("carol@s", c.getString(0));
        }
        try (Cursor c = db.getCallsHistoryRow(new String[]{"user_id"}, "my_user_id = ?", new String[]{"alice@s"}, 1)) {
            c.moveToFirst();
            assertEquals("bob@s", c.getString(0));
        }
        // Deletes only alice's calls; dave's single call remains.
        db.clearUserCallHistory("alice@s");
        assertEquals(0, db.getCallsHistoryCount("alice@s", null, CallHistoryRow.ANY));
        assertEquals(1, db.getCallsHistoryCount("dave@s", null, CallHistoryRow.ANY));
    }
}
