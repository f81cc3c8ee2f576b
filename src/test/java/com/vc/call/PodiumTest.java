/*
 * Two tests of podium handling from a listener's seat. The first joins the lecture role conference
 * and follows the user's role and the role view's status text through an invite accepted from the
 * notification, leaving, asking and being granted, and being removed. The second shows an
 * AlertPeerDialogFragment on Answers, a bare activity that records each answer. It sends that
 * activity to the background and back, then taps the positive button and expects exactly one
 * positive answer.
 */
package com.vc.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.vc.Harness;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.JniParticipantRole;
import com.vc.gui.activities.Call;
import com.vc.gui.dialogs.AlertPeerDialogFragment;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.interfaces.observer.OnDialogFragmentListener;
import com.vc.model.VCEngine;
import com.vc.standin.StandInServer;
import com.vc.utils.LibUtils;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Alice listens in bob's role conference "lecture": bob invites her to the podium and she accepts
 * on the notification; she leaves, asks for the podium herself and gets it; bob sends her off.
 */
@RunWith(RobolectricTestRunner.class)
public class PodiumTest {

    @Test
    public void listenerIsInvitedLeavesAsksAndIsRemoved() throws Exception {
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        ContactActions.makeCallConfirm(main, "\\c\\lecture@server.example", false, true);
        Call call = Harness.launch(Harness.nextStarted());
        // 3 s of looper time lets the join finish before the conference type and role view are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(ConferenceType.ROLE, VCEngine.getManagers().getAppLogic().getConferenceManager().getCurrentConferenceType());
        assertEquals(View.VISIBLE, call.findViewById(R.id.role_view).getVisibility());
        assertStatus(call, R.string.role_out_podium);
        // bob is the owner, so his invite and his grant below act as the leader's.
        assertTrue(LibUtils.getInstance().getParticipantInfo("bob@server.example").isOwner());

        // The leader's offer shows as a notification; accepting it puts alice on the podium as a reporter.
        assertTrue(StandInServer.inviteToPodium("bob", "alice"));
        Harness.idle();
        View accept = call.findViewById(R.id.btnAccept);
        assertEquals(View.VISIBLE, accept.getVisibility());
        accept.performClick();
        Harness.idle();
        // An accepted invite gives PR_REPORTER, unlike the granted request below, which gives
        // PR_PODIUM.
        assertEquals(JniParticipantRole.PR_REPORTER, me().getRole());
        assertStatus(call, R.string.role_on_podium);
        assertEquals(View.VISIBLE, call.findViewById(R.id.btn_leave_podium).getVisibility());

        call.findViewById(R.id.btn_leave_podium).performClick();
        Harness.idle();
        assertFalse(me().isOnPodium());
        assertStatus(call, R.string.role_out_podium);

        // A listener's own request waits for the leader, who is present and grants it.
        call.findViewById(R.id.btn_go_podium).performClick();
        // Checked before idling, while the request is still pending.
        assertStatus(call, R.string.role_wait);
        Harness.idle();
        assertEquals(JniParticipantRole.PR_PODIUM, me().getRole());
        assertStatus(call, R.string.role_on_podium);

        // kickFromPodium has bob remove the user from the podium.
        assertTrue(StandInServer.kickFromPodium("bob", "alice"));
        Harness.idle();
        assertFalse(me().isOnPodium());
        assertStatus(call, R.string.role_out_podium);
    }

    private static com.vc.model.Participant me() {
        // Looked up by the user's own id on every call, so it reflects the latest role.
        return LibUtils.getInstance().getParticipantInfo(MyProfile.getMyId());
    }

    /** A peer's request left open while the app is in the background gets only the answer tapped after. */
    @Test
    public void requestLeftOpenInTheBackgroundGetsOnlyTheTappedAnswer() {
        // Only the process is started; the dialog needs no sign-in.
        Harness.startProcess();
        ActivityController<Answers> screen = Robolectric.buildActivity(Answers.class).setup();
        // Answers implements OnDialogFragmentListener, and the test expects the dialog's buttons
        // to report to its answers list.
        DialogFragment request = AlertPeerDialogFragment.showDialogFragment(screen.get(), "Podium",
                "bob invites you to the podium", "bob@server.example", 0, 0);
        Harness.idle();
        // Pause and stop, then restart, start and resume, as when the app goes to the background
        // and comes back while the request is open.
        screen.pause().stop();
        screen.restart().start().resume();
        Harness.idle();
        // Clicked through the fragment's own view, which must still exist after the round trip.
        request.requireView().findViewById(R.id.positiveButton).performClick();
        Harness.idle();
        // A one-element list shows one positive answer and nothing extra from the background round
        // trip.
        assertEquals(Collections.singletonList("positive"), screen.get().answers);
    }

    /** A screen that takes the request's answers directly. */
    public static class Answers extends FragmentActivity implements OnDialogFragmentListener {
        /**
         * Answers in the order they arrive; cancel and stop add nothing, so only button taps are
         * recorded.
         */
        final List<String> answers = new ArrayList<>();

        @Override
        public void onPositiveClick(Bundle fragmentData) {
            answers.add("positive");
        }

        @Override
        public void onNegativeClick(Bundle fragmentData) {
            answers.add("negative");
        }

        @Override
        public void onDialogFragmentCancel(Bundle fragmentData) {
        }

        @Override
        public void onDialogFragmentStop(Bundle fragmentData) {
        }
    }

    /**
     * Reads the role view's status text fresh from the call screen and compares it with the string
     * resource.
     */
    private static void assertStatus(Call call, int text) {
        assertEquals(call.getString(text), ((TextView) call.findViewById(R.id.role_view).findViewById(R.id.status_text)).getText().toString());
    }
}
