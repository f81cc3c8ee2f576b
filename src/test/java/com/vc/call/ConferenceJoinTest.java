/*
 * Joins a conference by a marked id and walks the call screen: the conference manager and FSM
 * states, the peer count, the member list opened from the count zone, and the long-press menu on
 * its first row. It then hangs up, checks that both state machines are back to idle and normal,
 * and creates a conference with one invitee as its owner. Each new screen is reached by launching
 * the next started intent, so the steps must follow the order in which the app starts activities.
 */
package com.vc.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.Harness;
import com.vc.addressbook.ShownRows;
import com.vc.data.enums.CallState;
import com.vc.gui.activities.Call;
import com.vc.gui.activities.ConferenceMembersActivity;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.interfaces.IConferenceManager;
import com.vc.jnilib.FSM;
import com.vc.model.VCEngine;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Alice joins the server's "weekly" conference by its id, sees its members (herself, bob, carol), leaves, and creates one of her own. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceJoinTest {

    @Test
    public void joinWeeklyShowsMembersThenHangUpAndCreateOwn() throws Exception {
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        IConferenceManager cm = VCEngine.getManagers().getAppLogic().getConferenceManager();

        // A conference id from history or a link is marked with \c\ and joined as a conference.
        ContactActions.makeCallConfirm(main, "\\c\\weekly@server.example", false, true);
        assertEquals(CallState.PLACE_CALL, cm.getCallState());
        Intent intent = Harness.nextStarted();
        assertEquals(Call.class.getName(), intent.getComponent().getClassName());
        Call call = Harness.launch(intent);
        // Advancing the main looper clock 3 s runs delayed tasks, letting the join finish so the
        // state moves from PLACE_CALL to CONFERENCE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(CallState.CONFERENCE, cm.getCallState());
        assertEquals(FSM.State.conference, FSM.GetState());
        assertTrue(cm.isGroupCall());
        assertEquals("Weekly meeting", cm.getConferenceTopic());
        // 3 counts alice, bob and carol, the same three rows the member list shows below.
        assertEquals("3", ((TextView) call.findViewById(R.id.peers_count)).getText().toString());

        call.findViewById(R.id.peers_count_zone).performClick();
        intent = Harness.nextStarted();
        assertEquals(ConferenceMembersActivity.class.getName(), intent.getComponent().getClassName());
        ConferenceMembersActivity members = Harness.launch(intent);
        RecyclerView list = members.findViewById(R.id.conference_members_list);
        List<String> rows = new ArrayList<>();
        // Reads only the rows attached to the RecyclerView, in display order.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        // The owner leads and comes first.
        assertEquals(Arrays.asList("Bob Baker", "Alice Archer", "Carol Cooper"), rows);
        // A long press on bob opens the conference member menu.
        list.getChildAt(0).performLongClick();
        // Idling lets the dialog's fragment transaction run before it is looked up.
        Harness.idle();
        Fragment membersList = members.getSupportFragmentManager().findFragmentById(R.id.conference_members_container);
        // The menu is taken as the first child fragment of the member list fragment.
        DialogFragment menu = (DialogFragment) membersList.getChildFragmentManager().getFragments().get(0);
        assertTrue(ShownRows.waitFor(menu.getDialog().getWindow().getDecorView(), t -> t.contains("Send message")).contains("Send message"));
        members.finish();

        call.hangupClick();
        Harness.idle();
        assertEquals(CallState.IDLE, cm.getCallState());
        assertEquals(FSM.State.normal, FSM.GetState());
        assertTrue(call.isFinishing());

        // The new conference has one invitee; 2 in the count below is the user plus bob.
        assertTrue(cm.createConference(main, true, Collections.singletonList("bob@server.example"), ""));
        call = Harness.launch(Harness.nextStarted());
        assertEquals(CallState.CONFERENCE, cm.getCallState());
        assertTrue(cm.isConferenceOwner());
        assertEquals("2", ((TextView) call.findViewById(R.id.peers_count)).getText().toString());
    }
}
