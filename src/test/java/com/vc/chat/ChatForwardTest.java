/*
 * Signs alice in, opens her chat with bob, sends a message and forwards it to carol through the
 * message's menu and the chat list. It then adds a comment and checks the items stored in
 * JniChatManager. All chat state lives in the JniChatManager instance, and Harness.idle runs the
 * queued work after each tap so that the next step sees its result. The steps must run in this
 * order: the message has to be sent and shown before its menu can be picked.
 */
package com.vc.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;


import com.vc.Harness;
import com.vc.addressbook.ShownRows;
import com.vc.gui.fragments.ForwardMsgFragment;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.jnilib.chat.JniChatTypes;
import com.vc.videochat.ChatActivity;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A message forwarded from the chat with bob to carol through the message menu and the chat list. */
@RunWith(RobolectricTestRunner.class)
public class ChatForwardTest {
    /**
     * Full ids, used both to open the chats and to read the stored items back from JniChatManager.
     */
    private static final String BOB = "bob@server.example";
    private static final String CAROL = "carol@server.example";

    @Test
    public void aliceForwardsHerMessageToCarolWithAComment() throws Exception {
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        main.showChat(BOB, "");
        // showChat starts ChatActivity by an intent; Harness.nextStarted takes that intent and
        // Harness.launch builds the activity from it.
        ChatActivity chat = Harness.launch(Harness.nextStarted());
        ((EditText) chat.findViewById(R.id.et_chat_message)).setText("meeting at noon");
        chat.findViewById(R.id.chat_action_button).performClick();
        // Without this idle the send may not have reached JniChatManager yet, and GetLastMessage
        // could read nothing.
        Harness.idle();
        JniChatItem sent = JniChatManager.GetInstance().GetLastMessage(BOB);

        // pick needs the sent message's row to be laid out; it taps the row and chooses the
        // Forward entry from the menu that opens.
        ChatScreen.pick(chat, sent.id, R.string.chat_option_item_forward);
        assertTrue("chat list shown", chat.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ForwardMsgFragment);

        // The contacts come in the "No group" group, which opens on a tap.
        View chats = chat.findViewById(R.id.rv_contacts);
        // The list fills after the screen opens, so the test waits for the group row before it
        // taps it.
        ShownRows.waitForNoGroup(chats);
        ShownRows.rowWith(chats, chat.getString(R.string.no_group)).performClick();
        ShownRows.waitFor(chats, t -> t.contains("Carol Cooper"));
        View carol = ShownRows.rowWith(chats, "Carol Cooper");
        carol.performClick();
        Harness.idle();

        // The chat with carol opens with the forwarded message shown above the input.
        assertEquals(CAROL, ChatScreen.fragment(chat).getChatId());
        // The visible action container above the input shows that the forwarded message is
        // attached to the next send.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_item_action_container).getVisibility());
        ((EditText) chat.findViewById(R.id.et_chat_message)).setText("see below");
        chat.findViewById(R.id.chat_action_button).performClick();
        Harness.idle();

        JniChatItem[] toCarol = JniChatManager.GetInstance().GetLastItems(CAROL, 10);
        // Exactly two items: the forwarded copy at index 0 and the comment at index 1.
        assertEquals(2, toCarol.length);
        assertEquals(JniChatTypes.MessageMode.Forward, toCarol[0].mode);
        assertEquals("meeting at noon", toCarol[0].text);
        // fwdMsgId ties the copy in carol's chat to the original message in bob's chat.
        assertEquals(sent.id, toCarol[0].fwdMsgId);
        assertEquals("see below", toCarol[1].text);
        // Bob's chat still holds only the original message: forwarding adds nothing there.
        assertEquals(1, JniChatManager.GetInstance().GetLastItems(BOB, 10).length);
    }
}
