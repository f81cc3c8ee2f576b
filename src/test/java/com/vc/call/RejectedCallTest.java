/*
 * Calls two peers the server answers with a rejection and checks how the app winds down each time.
 * Each call goes through callFrom, which places the call, launches the Call screen from the
 * started intent and idles until the rejection has been handled. The conference manager's call
 * state, the native state machine, the Call activity and the latest toast are then checked; the
 * toast text is also passed as the assertion message so a failure shows what was actually said.
 */
package com.vc.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.vc.Harness;
import com.vc.data.enums.CallState;
import com.vc.gui.activities.Call;
import com.vc.gui.activities.LoginActivity;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.interfaces.IConferenceManager;
import com.vc.jnilib.FSM;
import com.vc.model.VCEngine;
import com.vc.videochat.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A call to a busy or an offline peer is rejected: the user is told why and the call screen closes. */
@RunWith(RobolectricTestRunner.class)
public class RejectedCallTest {

    @Test
    public void busyAndOfflinePeersRejectWithTheirCause() throws Exception {
        LoginActivity login = Harness.startToLogin();
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        MainActivity main = Harness.launch(Harness.signIn(login, "server.example", "alice", "alice-pass"));
        // Held across both calls so the same manager's state is checked after each rejection.
        IConferenceManager cm = VCEngine.getManagers().getAppLogic().getConferenceManager();

        // Carol is refused as busy; the call state is back to IDLE and the state machine back to
        // normal once that is handled.
        Call call = callFrom(main, "carol@server.example");
        assertEquals(CallState.IDLE, cm.getCallState());
        assertEquals(FSM.State.normal, FSM.GetState());
        assertTrue(call.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("Busy"));

        // A second call from the same main screen, proving the first rejection left nothing that
        // blocks a new call; dave is refused as offline.
        call = callFrom(main, "dave@server.example");
        assertEquals(CallState.IDLE, cm.getCallState());
        assertTrue(call.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("Offline"));
    }

    /**
     * Asserts that the started intent targets Call before launching it, then idles so the
     * rejection reaches the screen before the caller inspects it.
     */
    private static Call callFrom(MainActivity main, String peerId) throws Exception {
        ContactActions.makeCall(main, peerId, false, true);
        Intent intent = Harness.nextStarted();
        assertEquals(Call.class.getName(), intent.getComponent().getClassName());
        Call call = Harness.launch(intent);
        Harness.idle();
        return call;
    }
}
