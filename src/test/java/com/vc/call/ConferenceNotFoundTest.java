/*
 * Joins a conference id the server does not hold and checks the failure path: the not-found toast
 * and a normal FSM right after 3 s, then an idle call state and a finishing call screen only after
 * 100 s more of looper time.
 */
package com.vc.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.vc.Harness;
import com.vc.data.enums.CallState;
import com.vc.gui.activities.Call;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.interfaces.IConferenceManager;
import com.vc.jnilib.FSM;
import com.vc.model.VCEngine;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Joining a conference the server doesn't hold: the user is told it was not found and the call screen closes. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceNotFoundTest {

    @Test
    public void joiningUnknownConferenceSaysNotFound() throws Exception {
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        IConferenceManager cm = VCEngine.getManagers().getAppLogic().getConferenceManager();

        ContactActions.makeCallConfirm(main, "\\c\\nosuch@server.example", false, true);
        // The call screen is launched before the join fails, so its closing can be checked.
        Call call = Harness.launch(Harness.nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Only the latest toast is compared, so a later toast would hide this one.
        assertEquals(main.getString(R.string.conference_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(FSM.State.normal, FSM.GetState());
        // The extra 100 s gives delayed close and reset tasks time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        assertEquals(CallState.IDLE, cm.getCallState());
        assertTrue(call.isFinishing());
    }
}
