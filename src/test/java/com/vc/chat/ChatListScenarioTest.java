/*
 * Signs alice in and puts a chat with carol and a group chat "Team" straight into JniChatManager.
 * It then opens History from the drawer and checks that both chats are listed. A long press on
 * Team opens a menu whose Information entry starts ChatInfo, where the title and both members are
 * checked. Finally a tap on Team opens its chat, and the call button stays hidden while a search
 * runs.
 */
package com.vc.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vc.Harness;
import com.vc.InTask;
import com.vc.addressbook.ShownRows;
import com.vc.gui.activities.ChatInfo;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.videochat.CallHistoryActivity;
import com.vc.videochat.ChatActivity;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The History screen lists alice's chats; a group chat's Information shows its title and members. */
@RunWith(RobolectricTestRunner.class)
public class ChatListScenarioTest {

    @Test
    public void historyListsAlicesChatsAndTheGroupChatInformationShowsItsMembers() throws Exception {
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        // On the server: a message of alice's to carol, and a group chat with bob that has a message.
        JniChatManager chats = JniChatManager.GetInstance();
        // Starting the chat with a text gives carol's chat one message, so it has something to
        // list in History.
        chats.StartP2PChat("carol@server.example", "see you");
        chats.CreateGroupChat("Team", new byte[0]);
        // The new group's id is read as the first symmetric chat; the test creates no other one.
        String team = chats.GetChatsOfType(JniChatManager.ChatType.SYMMETRIC)[0];
        chats.AddParticipant(team, "bob@server.example", "", true);
        chats.SendMessage(team, "hi all", "");
        // Runs the queued chat work before History is opened, so the list can load both chats.
        Harness.idle();

        CallHistoryActivity history = Harness.launch(Harness.fromDrawer(main, R.id.main_menu_history));
        View list = history.findViewById(R.id.lv_calls);
        // waitFor polls until the shown row texts satisfy the test and returns them; the assertion
        // then prints that list if a name is missing.
        List<String> shown = ShownRows.waitFor(list, t -> t.contains("Team") && t.contains("Carol Cooper"));
        assertTrue(shown.toString(), shown.contains("Team") && shown.contains("Carol Cooper"));

        ShownRows.rowWith(list, "Team").performLongClick();
        Harness.idle();
        // The long-press menu dialog belongs to History's first fragment, and pickInMenu searches
        // that fragment's child fragments for it.
        Fragment historyList = history.getSupportFragmentManager().getFragments().get(0);
        ChatScreen.pickInMenu(history, historyList, "Information");
        // The Information entry starts ChatInfo by an intent, and the test builds the screen from
        // that intent.
        Intent open = Harness.nextStarted();
        assertEquals(ChatInfo.class.getName(), open.getComponent().getClassName());
        ChatInfo info = InTask.launch(open);

        assertEquals("Team", ((TextView) info.findViewById(R.id.chat_info_title)).getText().toString());
        // Two rows are expected: alice as the creator and bob as the added participant.
        shown = ShownRows.waitFor(info.findViewById(R.id.chat_info_participants), t -> t.size() == 2);
        assertEquals(List.of("Alice Archer", "Bob Baker"), shown);

        // The group chat has no call button, also while it is searched.
        ShownRows.rowWith(list, "Team").performClick();
        Harness.idle();
        // The tap on the Team row starts ChatActivity; the test builds it from that intent.
        ChatActivity chat = Harness.launch(Harness.nextStarted());
        // Runs the search item of the options menu, which switches the chat screen into search.
        shadowOf(chat).clickMenuItem(R.id.menu_chat_search);
        Harness.idle();
        assertEquals(View.GONE, chat.findViewById(R.id.btn_chat_call).getVisibility());
    }
}
