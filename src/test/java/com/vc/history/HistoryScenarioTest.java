/*
 * Signs in and places a call to bob, then has bob's incoming call ring and give up before it is
 * answered. It then opens the call history and waits for its list to fill. The call state moves
 * from conference back to normal after each call, and started intents are drained between steps so
 * each nextStarted sees only the intent the step itself starts. The history list is laid out by
 * hand so its rows exist as child views that hasText can search.
 */
package com.vc.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vc.Harness;
import com.vc.gui.activities.Call;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.jnilib.FSM;
import com.vc.model.VCEngine;
import com.vc.standin.StandInServer;
import com.vc.videochat.CallHistoryActivity;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class HistoryScenarioTest {

    @Test
    public void callsWithBobShowInCallHistoryTheUnansweredAsMissed() throws Exception {
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));

        // The outgoing call goes into the conference state at once, which the next idle makes
        // visible.
        ContactActions.makeCall(main, "bob@server.example", true, true);
        Harness.idle();
        assertEquals(FSM.State.conference, FSM.GetState());
        VCEngine.getManagers().getAppLogic().getConferenceManager().finishCall(true, false);
        Harness.idle();
        assertEquals(FSM.State.normal, FSM.GetState());
        // Drains intents left by the finished call, so the Call intent below is the incoming one.
        while (Harness.nextStarted() != null) { }

        // Bob's call rings and he gives up before it is answered: it is logged as missed.
        assertTrue(StandInServer.ring("bob", false));
        Call call = Harness.launch(Harness.nextStarted());
        assertTrue(StandInServer.giveUp("bob"));
        Harness.idle();
        // When the caller gives up, the Call screen finishes itself and the state is normal again.
        assertTrue(call.isFinishing());
        assertEquals(FSM.State.normal, FSM.GetState());
        while (Harness.nextStarted() != null) { }

        // Opening the history should start exactly CallHistoryActivity, checked before it is
        // launched.
        main.showCallHistory(null);
        Intent open = Harness.nextStarted();
        assertEquals(CallHistoryActivity.class.getName(), open.getComponent().getClassName());
        CallHistoryActivity history = Harness.launch(open);

        RecyclerView list = history.findViewById(R.id.lv_calls);
        View progress = history.findViewById(R.id.progress_bar);
        // Waits at most 200 × 100 ms = 20 s for rows to appear and the progress bar to hide,
        // running queued work on each pass.
        for (int i = 0; i < 200 && (list.getAdapter().getItemCount() == 0 || progress.getVisibility() != View.GONE); i++) {
            Thread.sleep(100);
            Harness.idle();
        }
        // A RecyclerView creates its row views only in layout, so without this measure and layout
        // at 1080×1920 the text search would find nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue("call row with Bob shown", hasText(list, "Bob Baker"));
        assertTrue("missed call shown", hasText(list, history.getString(R.string.msg_missed_call)));
    }

    /**
     * Depth-first search for any TextView at or below v whose text contains the given string.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
