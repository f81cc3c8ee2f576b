/*
 * Signs alice in and opens bob's chat by tapping him in the contact list. It sends a message and
 * checks that the stored message is marked delivered and the input is cleared. It then waits for
 * the message list to reload and lays the list out, so that the row holding the text exists and
 * can be found.
 */
package com.vc.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.vc.Harness;
import com.vc.addressbook.ShownRows;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.videochat.ChatActivity;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Sign-in, the contact list, the chat screen and the chat store all take part in this one
 * scenario.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScenarioTest {

    @Test
    public void aliceOpensChatWithBobSendsMessageAndSeesItDelivered() throws Exception {
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));

        // A tap on bob in the contact list (in the "No group" group) opens his chat.
        View contacts = main.findViewById(R.id.contacts_list);
        // The contacts sit in the "No group" group, which must be shown and tapped open before
        // bob's row appears.
        ShownRows.waitForNoGroup(contacts);
        ShownRows.rowWith(contacts, main.getString(R.string.no_group)).performClick();
        ShownRows.waitFor(contacts, t -> t.contains("Bob Baker"));
        ShownRows.rowWith(contacts, "Bob Baker").performClick();
        // nextStarted returns the intent started by the tap; a null here means no chat screen was
        // asked for.
        Intent open = Harness.nextStarted();
        assertNotNull("chat opened", open);
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        ChatActivity chat = Harness.launch(open);

        ((EditText) chat.findViewById(R.id.et_chat_message)).setText("hello bob");
        chat.findViewById(R.id.chat_action_button).performClick();
        Harness.idle();

        JniChatItem sent = JniChatManager.GetInstance().GetLastMessage("bob@server.example");
        assertNotNull(sent);
        assertEquals("hello bob", sent.text);
        // The delivered flag is already set once the queued work has run.
        assertTrue(sent.delivered);
        assertEquals("", ((EditText) chat.findViewById(R.id.et_chat_message)).getText().toString());

        // The list reloads 150 ms (the loader's UPDATE delay) after the message is sent.
        RecyclerView list = chat.findViewById(R.id.rv_chat_msg);
        // Up to 100 rounds, each a 50 ms real sleep plus 50 ms of main-looper time, so roughly 5 s
        // at most. The real sleep gives other threads time, and idleFor advances the main looper's
        // clock past the reload delay. The loop stops as soon as the adapter has any item.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // A RecyclerView creates its child rows only after measure and layout, so it is given an
        // exact 1080 by 1920 size here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertTrue("message row shown", ChatScreen.hasText(list, "hello bob"));
    }
}
