/*
 * Rings the signed-in user three times from bob and checks each way a ringing call ends: the
 * hang-up button, the end-call key, and accept followed by hang-up. ring asserts that the request
 * succeeded and that the Call screen is the next started intent, then returns the launched screen,
 * so each round begins from the idle state the last one left.
 */
package com.vc.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.vc.Harness;
import com.vc.data.enums.CallState;
import com.vc.gui.activities.Call;
import com.vc.interfaces.IConferenceManager;
import com.vc.jnilib.FSM;
import com.vc.model.VCEngine;
import com.vc.standin.StandInServer;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bob calls alice: the incoming screen shows him; reject or the end-call key ends the call, accept starts it. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    @Test
    public void incomingCallIsRejectedThenAccepted() throws Exception {
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        IConferenceManager cm = VCEngine.getManagers().getAppLogic().getConferenceManager();

        Call call = ring();
        assertEquals(CallState.RECEIVE_CALL, cm.getCallState());
        assertEquals("Bob Baker", ((TextView) call.findViewById(R.id.call_peer_name)).getText().toString());
        // On a ringing call the hang-up button rejects it.
        call.findViewById(R.id.call_btn_hangup).performClick();
        Harness.idle();
        assertEquals(CallState.IDLE, cm.getCallState());
        assertEquals(FSM.State.normal, FSM.GetState());
        assertTrue(call.isFinishing());

        // The end-call key ends a ringing call too.
        call = ring();
        // Only a key-down event is dispatched; no key-up follows.
        call.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENDCALL));
        Harness.idle();
        assertEquals(CallState.IDLE, cm.getCallState());
        assertTrue(call.isFinishing());

        call = ring();
        View accept = call.findViewById(R.id.call_btn_accept);
        // Accept must be visible on a ringing screen before it is clicked.
        assertEquals(View.VISIBLE, accept.getVisibility());
        accept.performClick();
        Harness.idle();
        // Accepting moves straight from RECEIVE_CALL to CONFERENCE.
        assertEquals(CallState.CONFERENCE, cm.getCallState());
        assertEquals(FSM.State.conference, FSM.GetState());
        assertEquals("bob@server.example", cm.getInterlocutorId());

        call.hangupClick();
        Harness.idle();
        assertEquals(CallState.IDLE, cm.getCallState());
        assertTrue(call.isFinishing());
    }

    private static Call ring() throws Exception {
        // Fails here if the ring was not delivered, before any screen is looked for.
        assertTrue(StandInServer.ring("bob", false));
        Intent intent = Harness.nextStarted();
        assertEquals(Call.class.getName(), intent.getComponent().getClassName());
        return Harness.launch(intent);
    }
}
