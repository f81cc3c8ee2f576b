/*
 * Tests two chat stores on the device. UnsentChatMessagesManager keeps unsent messages keyed by
 * their id, and they go when deleted by id or when the whole database is dropped. The chat history
 * provider is tested through the ContentResolver. Its inserts are refused without a sender or a
 * recipient. An accepted insert notifies an observer of the new row URI, and that URI reads back
 * the row alone. Rows can be updated and deleted by selection.
 */
package com.vc.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.vc.Harness;
import com.vc.utils.db.UnsentChatMessagesManager;
import com.vc.utils.db.UnsentMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The chat stores on the device: unsent messages, and the chat history provider as a ContentResolver reaches it. */
@RunWith(RobolectricTestRunner.class)
public class ChatStoresTest {
    /**
     * Base URI of the history table; the URIs returned by insert point at single rows under it.
     */
    private static final Uri HISTORY = Uri.parse("content://com.vc.videochat.chat/chat_history");

    @Test
    public void unsentMessagesAreKeptByIdUntilDeleted() {
        UnsentChatMessagesManager db = new UnsentChatMessagesManager(Harness.app());
        db.addUnsentMessage(new UnsentMessage(7, "bob@server.example", "first"));
        db.addUnsentMessage(new UnsentMessage(9, "carol@server.example", "second"));
        // The id is the key: a second message under a used id is not stored.
        db.addUnsentMessage(new UnsentMessage(7, "dave@server.example", "again"));

        // Both kept messages come back, id 7 first, and id 7 still holds its first peer and text.
        List<UnsentMessage> all = db.getAllUnsentMessages();
        assertEquals(2, all.size());
        assertEquals("bob@server.example", all.get(0).getPeerId());
        assertEquals("first", all.get(0).getMessage());
        assertEquals(9, all.get(1).getId());

        // Deleting needs only the id; the empty peer and text are not used for the match.
        db.deleteUnsentMessage(new UnsentMessage(7, "", ""));
        all = db.getAllUnsentMessages();
        assertEquals(1, all.size());
        assertEquals("second", all.get(0).getMessage());

        db.deleteDataBase();
        // A new manager sees no messages either, so dropping the database clears what is stored,
        // not only this instance.
        assertTrue(new UnsentChatMessagesManager(Harness.app()).getAllUnsentMessages().isEmpty());
    }

    @Test
    public void historyRowsNeedBothUsersAndComeBackOldestFirst() {
        ContentResolver resolver = Harness.app().getContentResolver();
        List<Uri> changed = new ArrayList<>();
        // The null handler and the descendants flag let the notifications for single-row URIs
        // reach the observer.
        resolver.registerContentObserver(HISTORY, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changed.add(uri);
            }
        });

        // With the sender or the recipient missing, insert returns null and stores nothing.
        assertNull(resolver.insert(HISTORY, row(null, "bob", "no sender", 1)));
        assertNull(resolver.insert(HISTORY, row("alice", null, "no recipient", 1)));
        assertNotNull(resolver.insert(HISTORY, row("alice", "bob", "later", 2000)));
        // The message key is left out of this row; reading it back gives an empty string.
        ContentValues noText = row("bob", "alice", null, 1000);
        Uri first = resolver.insert(HISTORY, noText);
        assertNotNull(first);
        // Runs the queued work so that the change notification is delivered before the check.
        Harness.idle();
        assertTrue(changed.toString(), changed.contains(first));
        // The returned row URI reads that row alone.
        try (Cursor c = resolver.query(first, new String[]{"userid_from"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("bob", c.getString(0));
        }

        // Although DESC is passed, bob's row at time 1000 comes before "later" at 2000, so the
        // rows come back oldest first.
        try (Cursor c = resolver.query(HISTORY, new String[]{"userid_from", "message"}, null, null, "date_message DESC")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("bob", c.getString(0));
            assertEquals("", c.getString(1));
            c.moveToNext();
            assertEquals("later", c.getString(1));
        }

        ContentValues read = new ContentValues();
        read.put("already_read", 1);
        // Only bob's row matches the selection, so the update reports a count of one.
        assertEquals(1, resolver.update(HISTORY, read, "userid_from = ?", new String[]{"bob"}));
        // The delete removes the row just marked read, which leaves one row in the table.
        assertEquals(1, resolver.delete(HISTORY, "already_read = ?", new String[]{"1"}));
        try (Cursor c = resolver.query(HISTORY, new String[]{"message"}, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    /**
     * A null argument leaves its key out rather than storing a null value; the time is always set.
     */
    private static ContentValues row(String from, String to, String text, long time) {
        ContentValues v = new ContentValues();
        if (from != null) v.put("userid_from", from);
        if (to != null) v.put("userid_to", to);
        if (text != null) v.put("message", text);
        v.put("date_message", time);
        return v;
    }
}
