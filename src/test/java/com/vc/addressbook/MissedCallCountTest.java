/*
 * Checks that a call dave places to alice and gives up on before it is answered closes the call
 * screen. It also checks that Dave Dixon's address book row then shows a missed-call text and a
 * visible count of 1.
 */
package com.vc.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.vc.Harness;
import com.vc.gui.activities.Call;
import com.vc.standin.StandInServer;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MissedCallCountTest {

    @Test
    public void daveUnansweredCallShowsOneMissedOnHisRow() throws Exception {
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        View list = main.findViewById(R.id.contacts_list);
        // Waiting for the "No group" row makes sure the contacts are loaded before the call
        // arrives.
        ShownRows.waitForNoGroup(list);

        // Dave's call rings and he gives up before it is answered.
        assertTrue(StandInServer.ring("dave", false));
        Call call = Harness.launch(Harness.nextStarted());
        assertTrue(StandInServer.giveUp("dave"));
        Harness.idle();
        assertTrue(call.isFinishing());

        String missed = main.getString(R.string.msg_missed_call);
        // Waits until both Dave's row and the missed-call text are shown, since the list is filled
        // from worker threads and may lag behind the call ending.
        List<String> shown = ShownRows.waitFor(list, t -> t.contains("Dave Dixon") && t.stream().anyMatch(s -> s.contains(missed)));
        assertTrue(shown.toString(), shown.contains("Dave Dixon"));
        TextView count = ShownRows.rowWith(list, "Dave Dixon").findViewById(R.id.callCount);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("1", count.getText().toString());
    }
}
