/*
 * Two tests of a person-to-person call. The first places a call to bob, launches the
 * PermissionActivity the call starts and then the Call screen, and checks the call state and FSM.
 * It also checks that a second call only restarts the Call screen and that hang-up restores idle
 * states and normal audio mode. The second adds a P2P HangupDialogFragment by tag to a bare
 * FragmentActivity, recreates the activity and finds the dialog again by that tag.
 */
package com.vc.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.vc.Harness;
import com.vc.data.enums.CallState;
import com.vc.gui.activities.Call;
import com.vc.gui.activities.LoginActivity;
import com.vc.gui.activities.PermissionActivity;
import com.vc.gui.dialogs.HangupDialogFragment;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.interfaces.IConferenceManager;
import com.vc.jnilib.FSM;
import com.vc.model.VCEngine;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class P2PCallTest {

    @Test
    public void callToOnlinePeerIsAnsweredAndHangUpEndsIt() throws Exception {
        LoginActivity login = Harness.startToLogin();
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        MainActivity main = Harness.launch(Harness.signIn(login, "server.example", "alice", "alice-pass"));

        main.makeCall("bob@server.example");
        // The call goes through PermissionActivity first even with both permissions granted;
        // launching it starts the Call screen.
        Intent permission = Harness.nextStarted();
        assertEquals(PermissionActivity.class.getName(), permission.getComponent().getClassName());
        Harness.launch(permission);
        Intent callIntent = Harness.nextStarted();
        assertEquals(Call.class.getName(), callIntent.getComponent().getClassName());
        Call call = Harness.launch(callIntent);

        IConferenceManager cm = VCEngine.getManagers().getAppLogic().getConferenceManager();
        // Already CONFERENCE when the screen launches, with no idling in between.
        assertEquals(CallState.CONFERENCE, cm.getCallState());
        assertTrue(cm.isP2PCall());
        assertEquals("bob@server.example", cm.getInterlocutorId());
        assertEquals(FSM.State.conference, FSM.GetState());

        // A second call while one runs starts nothing and only brings the call screen forward.
        ContactActions.makeCall(call, "carol@server.example", false, true);
        // The only started intent is the Call screen again; the call state and interlocutor are
        // unchanged.
        assertEquals(Call.class.getName(), Harness.nextStarted().getComponent().getClassName());
        assertEquals(CallState.CONFERENCE, cm.getCallState());
        assertEquals("bob@server.example", cm.getInterlocutorId());
        assertEquals(FSM.State.conference, FSM.GetState());

        call.hangupClick();
        Harness.idle();
        assertEquals(CallState.IDLE, cm.getCallState());
        assertEquals(FSM.State.normal, FSM.GetState());
        assertTrue(call.isFinishing());
        // The phone's audio mode is back to the one it had before the call.
        assertEquals(AudioManager.MODE_NORMAL, ((AudioManager) Harness.app().getSystemService(Context.AUDIO_SERVICE)).getMode());
    }

    /** The question to end a P2P call is still there, and still about the P2P call, after its screen is recreated. */
    @Test
    public void hangupQuestionSurvivesRecreation() {
        // Only the process is started; no sign-in is needed for the dialog.
        Harness.startProcess();
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction()
                .add(new HangupDialogFragment(HangupDialogFragment.MODE_P2P), HangupDialogFragment.HANGUP_DIALOG_TAG).commitNow();
        // recreate destroys the activity and restores its fragments from saved state, so the
        // dialog found below is a rebuilt instance.
        screen.recreate();
        Harness.idle();
        DialogFragment hangup = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag(HangupDialogFragment.HANGUP_DIALOG_TAG);
        TextView title = hangup.requireDialog().findViewById(R.id.title);
        // The P2P title shows only if the mode given to the constructor survives recreation.
        assertEquals(screen.get().getString(R.string.end_p2p), title.getText().toString());
    }
}
