/*
 * Drives the create conference screen from the address book's queued invitees: removing one,
 * picking another after the picker's screen is recreated, naming and starting the call, then
 * inviting from within it. The screen is held in an ActivityController so it can be recreated, and
 * after recreation every view is fetched again from the new instance. titles turns the attached
 * rows of a RecyclerView into their tv_title texts, so each check compares the whole list in
 * order.
 */
package com.vc.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vc.Harness;
import com.vc.addressbook.ShownRows;
import com.vc.data.enums.CallState;
import com.vc.gui.activities.ActivityConferenceActions;
import com.vc.gui.activities.Call;
import com.vc.gui.fragments.AddressBookFragment;
import com.vc.intent.EventConferenceUsersClicked;
import com.vc.interfaces.IConferenceManager;
import com.vc.model.VCEngine;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Alice queues bob and carol for a conference from the address book, sees them on the create
 * screen, drops bob, picks dave, names and starts it (carol is busy and dave away: neither
 * comes); in the call the invite list offers bob, and a tap brings him in.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateConferenceTest {

    @Test
    public void createWithQueuedInviteesThenInviteFromTheCall() throws Exception {
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        IConferenceManager cm = VCEngine.getManagers().getAppLogic().getConferenceManager();

        ((AddressBookFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content))
                .startCreateConferenceScreen(Arrays.asList("bob@server.example", "carol@server.example"));
        // Built through an ActivityController rather than Harness.launch so that recreate can be
        // called on it later.
        ActivityController<ActivityConferenceActions> createScreen = Robolectric.buildActivity(ActivityConferenceActions.class, Harness.nextStarted()).setup();
        Harness.idle();
        ActivityConferenceActions create = createScreen.get();
        RecyclerView list = create.findViewById(R.id.create_conference_list);
        assertEquals(Arrays.asList("Alice Archer (me)", "Bob Baker", "Carol Cooper"), titles(list));
        // Child 1 is bob, child 0 being the user; deleting him leaves the user and carol.
        list.getChildAt(1).findViewById(R.id.btn_delete_contact).performClick();
        Harness.idle();
        assertEquals(Arrays.asList("Alice Archer (me)", "Carol Cooper"), titles(list));

        create.findViewById(R.id.add_members_btn).performClick();
        Harness.idle();
        // The picker is recreated, as on rotation, before anyone is picked.
        createScreen.recreate();
        Harness.idle();
        // recreate made a new activity, so the old reference and its views are stale.
        create = createScreen.get();
        RecyclerView contacts = create.findViewById(R.id.recyclerVertical);
        // Opens the No group row once it appears, which lists its contacts, among them Dave Dixon.
        ShownRows.waitFor(contacts, rows -> rows.stream().anyMatch(r -> r.startsWith("No group")));
        ShownRows.rowWith(contacts, "No group").performClick();
        ShownRows.waitFor(contacts, rows -> rows.contains("Dave Dixon"));
        ShownRows.rowWith(contacts, "Dave Dixon").performClick();
        Harness.idle();
        create.findViewById(R.id.save_btn).performClick();
        Harness.idle();
        // The list is fetched again after save rather than reusing the earlier reference.
        list = create.findViewById(R.id.create_conference_list);
        assertEquals(Arrays.asList("Alice Archer (me)", "Carol Cooper", "Dave Dixon"), titles(list));

        ((EditText) create.findViewById(R.id.conference_topic)).setText("Plans");
        create.findViewById(R.id.start_conference_btn).performClick();
        // The start button finishes the create screen at once, before the call screen is launched.
        assertTrue(create.isFinishing());
        Call call = Harness.launch(Harness.nextStarted());
        assertEquals(CallState.CONFERENCE, cm.getCallState());
        assertTrue(cm.isConferenceOwner());
        assertEquals("Plans", cm.getConferenceTopic());
        // 1: neither invitee joined, so only the user is counted.
        assertEquals("1", ((TextView) call.findViewById(R.id.peers_count)).getText().toString());

        // The engine reports a tap on its participants button: the grid opens; then its add tile.
        cm.setShowUserGridState(true);
        EventBus.getDefault().post(new EventConferenceUsersClicked());
        Harness.idle();
        call.onAddUserClick(null);
        Harness.idle();
        // The invite list is found as the first fragment whose root view is a ListView.
        ListView invite = (ListView) call.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView() instanceof ListView).findFirst().get().getView();
        // One candidate, bob, who was dropped from the invitees and so is not in the call.
        assertEquals(1, invite.getAdapter().getCount());
        // getView builds a fresh row, used both to read its text and as the clicked view.
        View bob = invite.getAdapter().getView(0, null, invite);
        assertEquals("Bob Baker", ((TextView) bob.findViewById(R.id.tv_line_1)).getText().toString());
        invite.performItemClick(bob, 0, 0);
        Harness.idle();
        // 2 is the user plus bob, and bob leaves the invite list once he is in.
        assertEquals("2", ((TextView) call.findViewById(R.id.peers_count)).getText().toString());
        assertEquals(0, invite.getAdapter().getCount());
    }

    /**
     * Only attached children are read, so rows scrolled off screen would be missing.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return out;
    }
}
