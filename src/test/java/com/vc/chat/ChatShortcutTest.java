/*
 * Erin's message reaches alice before erin is in her address book, and alice then adds her. The
 * launcher shortcut intent for erin must target ChatActivity. The chat opened from it shows erin's
 * message and her display name in the toolbar.
 */
package com.vc.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vc.Harness;
import com.vc.addressbook.ShownRows;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.standin.StandInServer;
import com.vc.videochat.ChatActivity;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Erin writes to alice first; alice adds her, and erin's launcher shortcut opens their chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatShortcutTest {

    @Test
    public void contactShortcutOpensTheChatWithHerMessage() throws Exception {
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        StandInServer.receive("erin", "hi alice");
        // The received message is processed before the contact is added, so the chat already holds
        // it when the shortcut opens.
        Harness.idle();
        ContactActions.addToAb(main, "erin@server.example");

        // Harness.shortcut gives the intent that erin's launcher shortcut would fire.
        Intent tap = Harness.shortcut("erin@server.example");
        assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());
        ChatActivity chat = Harness.launch(tap);

        RecyclerView list = chat.findViewById(R.id.rv_chat_msg);
        // The rows load after the screen opens, so waitFor polls until one row contains the
        // message text.
        assertTrue(ShownRows.waitFor(list, t -> t.contains("hi alice")).contains("hi alice"));
        assertEquals("Erin Evans", ((TextView) chat.findViewById(R.id.tv_title_chat_toobar)).getText().toString());
    }
}
