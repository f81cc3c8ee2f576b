/*
 * Creates a role conference as its owner with bob invited and follows podium control from the
 * leader's side: stepping onto the podium, granting bob's request through the accept button, and
 * removing and re-inviting him through onConferencePeerAction. After each step bob's role comes
 * from LibUtils and his members-list group from group, which maps the group's displayed name back
 * to a string resource id.
 */
package com.vc.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.vc.Harness;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerConference;
import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.JniParticipantRole;
import com.vc.gui.activities.Call;
import com.vc.interfaces.IConferenceManager;
import com.vc.interfaces.observer.OnConferenceUiEventListener.ConferencePeerAction;
import com.vc.model.VCEngine;
import com.vc.standin.StandInServer;
import com.vc.utils.LibUtils;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Alice leads her own role conference with bob: she steps onto the podium, grants bob's request
 * from the notification, then removes him and invites him back through the call screen's peer
 * actions; the members' groups follow.
 */
@RunWith(RobolectricTestRunner.class)
public class PodiumLeaderTest {

    private static final String BOB = "bob@server.example";

    @Test
    public void leaderGrantsRemovesAndInvites() throws Exception {
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        IConferenceManager cm = VCEngine.getManagers().getAppLogic().getConferenceManager();
        // Set before createConference; the role view must be visible as soon as the call screen
        // opens.
        cm.setCurrentConferenceType(ConferenceType.ROLE);
        assertTrue(cm.createConference(main, true, Collections.singletonList(BOB), ""));
        Call call = Harness.launch(Harness.nextStarted());
        assertEquals(View.VISIBLE, call.findViewById(R.id.role_view).getVisibility());
        assertTrue(me().isLeader());

        call.findViewById(R.id.btn_go_podium).performClick();
        Harness.idle();
        assertTrue(me().isOnPodium());
        assertEquals(call.getString(R.string.role_on_podium),
                ((TextView) call.findViewById(R.id.role_view).findViewById(R.id.status_text)).getText().toString());
        // With the user on the podium, bob is still among the listeners.
        assertEquals(R.string.conference_interlocutors_group_listeners, group(BOB));

        assertTrue(StandInServer.requestPodium("bob"));
        Harness.idle();
        call.findViewById(R.id.btnAccept).performClick();
        Harness.idle();
        // A granted request gives PR_PODIUM, while the invite below gives PR_REPORTER; both put
        // bob in the on-podium group.
        assertEquals(JniParticipantRole.PR_PODIUM, LibUtils.getInstance().getParticipantInfo(BOB).getRole());
        assertEquals(R.string.conference_interlocutors_group_on_podium, group(BOB));

        // peer looks bob up fresh in the interlocutor list on each call.
        call.onConferencePeerAction(peer(BOB), ConferencePeerAction.REMOVE_FROM_PODIUM);
        Harness.idle();
        assertEquals(R.string.conference_interlocutors_group_listeners, group(BOB));

        call.onConferencePeerAction(peer(BOB), ConferencePeerAction.INVITE_TO_PODIUM);
        Harness.idle();
        assertEquals(JniParticipantRole.PR_REPORTER, LibUtils.getInstance().getParticipantInfo(BOB).getRole());
        assertEquals(R.string.conference_interlocutors_group_on_podium, group(BOB));
    }

    private static com.vc.model.Participant me() {
        // Read by the user's own id on every call, so it reflects the latest role.
        return LibUtils.getInstance().getParticipantInfo(MyProfile.getMyId());
    }

    private static PeerConference peer(String id) {
        return MyProfile.getConferenceInterlocutors().findPeerById(id);
    }

    /** The members-list group the peer falls in, as the string resource that names it. */
    private static int group(String id) {
        // Called for its effect before the peer's group is read; the returned grouping is
        // discarded.
        MyProfile.getConferenceInterlocutors().getPeersByGroups();
        String name = peer(id).getGroup().getGroupName();
        for (int res : new int[]{R.string.conference_interlocutors_group_on_podium, R.string.conference_interlocutors_group_listeners,
                R.string.conference_interlocutors_group_in_conference}) {
            // The group name is compared with the resource text upper-cased, so it must match
            // exactly after case folding.
            if (Harness.app().getString(res).toUpperCase().equals(name)) return res;
        }
        // 0 matches no resource, so any assertion against a real group id fails.
        return 0;
    }
}
