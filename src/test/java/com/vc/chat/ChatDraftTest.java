/*
 * Stores three drafts through PreferencesManager after sign-in and reads them back in a fixed
 * order. getDraft with false returns a chat's newest draft and leaves it; with true it returns and
 * removes it. Once bob's draft is taken, nothing is left for bob, the older "old" draft included,
 * while carol's draft is untouched.
 */
package com.vc.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.vc.Harness;
import com.vc.data.chat.DraftLocal;
import com.vc.data.preference.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Unsent text kept per chat: the newest one comes back, taking it leaves the other chats' drafts. */
@RunWith(RobolectricTestRunner.class)
public class ChatDraftTest {

    @Test
    public void takingAChatsDraftKeepsOtherChatsDrafts() throws Exception {
        Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass");
        PreferencesManager pm = new PreferencesManager(Harness.app());

        // The third argument orders the drafts: "new" with 2 is newer than "old" with 1.
        pm.saveDraftToChat(new DraftLocal("bob@server.example", "old", 1));
        pm.saveDraftToChat(new DraftLocal("bob@server.example", "new", 2));
        pm.saveDraftToChat(new DraftLocal("carol@server.example", "to carol", 3));

        assertEquals("new", pm.getDraft("bob@server.example", false).draftStr);
        assertEquals("new", pm.getDraft("bob@server.example", true).draftStr);
        assertNull(pm.getDraft("bob@server.example", false));
        assertEquals("to carol", pm.getDraft("carol@server.example", false).draftStr);
    }
}
