/*
 * Walks through the profile screen the address book opens. For Bob it checks name, id and online
 * status, and that the block button flips between block and unblock on each click. It also checks
 * that chat and call start the chat screen and the permissions screen for him. Then alice's own
 * profile is shown in the same screen instance, which hides the block button.
 */
package com.vc.addressbook;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vc.Harness;
import com.vc.InTask;
import com.vc.data.chat.ChatPage;
import com.vc.gui.activities.PermissionActivity;
import com.vc.videochat.ChatActivity;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;
import com.vc.videochat.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Bob's profile from the address book: who he is, blocking and unblocking him, a chat, a call; then one's own. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {
    private static final String BOB = "bob@server.example";

    @Test
    public void aliceOpensBobsProfileBlocksAndUnblocksHimThenChatsAndCalls() throws Exception {
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        main.showProfile(BOB, false);
        UserProfileActivity profile = InTask.launch(Harness.nextStarted());

        assertEquals("Bob Baker", text(profile, R.id.profile_name));
        assertEquals(BOB, text(profile, R.id.profile_id));
        assertEquals(profile.getString(R.string.user_online_status), text(profile, R.id.profile_status));

        TextView block = profile.findViewById(R.id.profile_block);
        assertEquals(profile.getString(R.string.chat_block_user), block.getText().toString());
        // Each click toggles the block state; the label names the next action, so two clicks bring
        // it back to the start.
        block.performClick();
        Harness.idle();
        assertEquals(profile.getString(R.string.unblock_user), block.getText().toString());
        block.performClick();
        Harness.idle();
        assertEquals(profile.getString(R.string.chat_block_user), block.getText().toString());

        profile.findViewById(R.id.profile_chat).performClick();
        Intent chat = Harness.nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen gets a ChatPage under the "CHAT" extra whose first participant is Bob.
        assertEquals(BOB, ((ChatPage) chat.getParcelableExtra("CHAT")).getParticipantsList().get(0));

        // A call goes out through the permissions screen, as from the book.
        profile.findViewById(R.id.profile_call).performClick();
        Intent call = Harness.nextStarted();
        // The call does not reach a call screen directly; the peer's id rides along in the peerID
        // extra.
        assertEquals(PermissionActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(BOB, call.getStringExtra("peerID"));

        // The own profile comes to the kept screen (REORDER_TO_FRONT): who one is, with nothing
        // to call, chat with or block.
        main.showProfile("alice@server.example", false);
        // The started intent is handed to the existing screen's onNewIntent by reflection, so the
        // check below reads what that same instance shows.
        ReflectionHelpers.callInstanceMethod(profile, "onNewIntent", ClassParameter.from(Intent.class, Harness.nextStarted()));
        assertEquals("alice@server.example", text(profile, R.id.profile_id));
        assertEquals(View.GONE, profile.findViewById(R.id.profile_block).getVisibility());
    }

    /**
     * Reads the text of a TextView on the profile screen by its id.
     */
    private static String text(UserProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }
}
