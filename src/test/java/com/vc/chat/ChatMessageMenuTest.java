/*
 * Sends one message to bob and then takes it through three menu entries in turn: Edit, Reply and
 * Delete. Each step picks the entry with ChatScreen.pick, presses send or confirms, runs the
 * queued work with Harness.idle, and checks JniChatManager and the screen. The order matters: the
 * reply quotes the edited message, and the delete runs last so the test can check that the reply
 * survives.
 */
package com.vc.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;


import com.vc.Harness;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.jnilib.chat.JniChatTypes;
import com.vc.videochat.ChatActivity;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A sent message taken through its menu: edit it, reply to it, delete it. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageMenuTest {
    private static final String BOB = "bob@server.example";

    @Test
    public void aliceEditsRepliesToAndDeletesHerMessage() throws Exception {
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        main.showChat(BOB, "");
        ChatActivity chat = Harness.launch(Harness.nextStarted());
        // One input field serves every step, so its text right after a pick shows what that menu
        // entry put there.
        EditText input = chat.findViewById(R.id.et_chat_message);

        input.setText("hello bob");
        chat.findViewById(R.id.chat_action_button).performClick();
        Harness.idle();
        JniChatItem sent = JniChatManager.GetInstance().GetLastMessage(BOB);
        // A plain send is stored in Normal mode; the Reply step later checks for a different mode.
        assertEquals(JniChatTypes.MessageMode.Normal, sent.mode);

        // Edit: the input is filled with the text, the changed text replaces it.
        ChatScreen.pick(chat, sent.id, R.string.chat_option_item_edit);
        // Edit loads the message's text into the input rather than clearing it.
        assertEquals("hello bob", input.getText().toString());
        input.setText("hello bob, again");
        chat.findViewById(R.id.chat_action_button).performClick();
        Harness.idle();
        assertEquals("hello bob, again", JniChatManager.GetInstance().GetItem(BOB, sent.id).text);
        // Still one item: editing changes the message under its id and adds nothing.
        assertEquals(1, JniChatManager.GetInstance().GetLastItems(BOB, 10).length);

        // Reply: the new message quotes the one picked.
        ChatScreen.pick(chat, sent.id, R.string.chat_option_item_reply);
        // Reply shows the action container above the input until the reply is sent.
        assertTrue(chat.findViewById(R.id.chat_item_action_container).getVisibility() == View.VISIBLE);
        input.setText("a reply");
        chat.findViewById(R.id.chat_action_button).performClick();
        Harness.idle();
        JniChatItem reply = JniChatManager.GetInstance().GetLastMessage(BOB);
        assertEquals("a reply", reply.text);
        assertEquals(JniChatTypes.MessageMode.Reply, reply.mode);
        // replyId links the new message to the one picked in the menu.
        assertEquals(sent.id, reply.replyId);
        // The hidden container shows that the reply state was cleared by the send.
        assertEquals(View.GONE, chat.findViewById(R.id.chat_item_action_container).getVisibility());

        // Delete: confirmed in the dialog, the message is gone, the reply stays.
        ChatScreen.pick(chat, sent.id, R.string.chat_option_item_delete);
        // Delete opens a confirmation dialog; its positive button carries out the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Harness.idle();
        assertNull(JniChatManager.GetInstance().GetItem(BOB, sent.id));
        // With the original gone, the reply is now the last message in bob's chat.
        assertEquals(reply.id, JniChatManager.GetInstance().GetLastMessage(BOB).id);
        // row returns null because no laid-out row is bound to the deleted id.
        assertNull(ChatScreen.row(chat, sent.id));
    }
}
