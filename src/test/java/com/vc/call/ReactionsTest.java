/*
 * Drives the reactions panel of a live call end to end: alice signs in, calls into the "weekly"
 * conference, and the test then alternates one action with Harness.idle() so the call screen
 * catches up before its views are read. The counts carry over from step to step, so the steps must
 * run in this order. Each "x/3" figure is reactions over the three conference interlocutors
 * counted at the start.
 */
package com.vc.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.vc.Harness;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.LeruaStatus;
import com.vc.gui.activities.Call;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.standin.StandInServer;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * In the "weekly" conference alice opens the reactions panel, answers "yes", sees bob's "no" come
 * in, and takes her reaction back; the counts and the call screen's counter follow.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactionsTest {

    @Test
    public void sendAndShowReactions() throws Exception {
        // Camera and microphone are granted before any call is placed, so the call path meets no
        // permission prompt.
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        ContactActions.makeCallConfirm(main, "\\c\\weekly@server.example", false, true);
        Call call = Harness.launch(Harness.nextStarted());
        // Advancing the main looper clock by three seconds lets the delayed join and roster
        // updates run; without it the interlocutor count below could still be short.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, MyProfile.getConferenceInterlocutors().getIdList().size());

        call.findViewById(R.id.reaction_open_icon).performClick();
        assertEquals(View.VISIBLE, call.findViewById(R.id.reactions).getVisibility());
        // Only a leader may clear everybody's reactions; bob owns "weekly".
        assertEquals(View.GONE, call.findViewById(R.id.clear_reaction).getVisibility());

        // Alice's own "yes" gives one yes, 1 of 3 reacted, a remove button for her reaction and a
        // counter of 1 on the call screen.
        call.findViewById(R.id.yes_zone_send).performClick();
        Harness.idle();
        assertEquals("1", text(call, R.id.txt_yes_count));
        assertEquals(call.getString(R.string.reacted, "1/3"), text(call, R.id.reactions_count));
        assertEquals(View.VISIBLE, call.findViewById(R.id.remove_reaction).getVisibility());
        assertEquals("1", text(call, R.id.reaction_count));

        // Bob's "no" is injected on the server side as the ordinal of LS_NO; react returns true
        // when the server accepted it.
        assertTrue(StandInServer.react("bob", LeruaStatus.LS_NO.ordinal()));
        Harness.idle();
        assertEquals("1", text(call, R.id.txt_no_count));
        // The percentage is taken over the three interlocutors, not over the two reactions: 1 of 3
        // shows 33%, where 1 of 2 would be 50%.
        assertEquals("33%", text(call, R.id.txt_no_count_percent));
        assertEquals(call.getString(R.string.reacted, "2/3"), text(call, R.id.reactions_count));
        assertEquals("2", text(call, R.id.reaction_count));

        // Taking back alice's "yes" leaves only bob's "no", so yes drops to 0 and the reacted line
        // returns to 1/3.
        call.findViewById(R.id.remove_reaction).performClick();
        Harness.idle();
        assertEquals("0", text(call, R.id.txt_yes_count));
        assertEquals(call.getString(R.string.reacted, "1/3"), text(call, R.id.reactions_count));
        assertEquals(View.VISIBLE, call.findViewById(R.id.reaction_list).getVisibility());
    }

    /**
     * Reads a view's text as a String; the id must belong to a TextView or the cast fails.
     */
    private static String text(Call call, int id) {
        return ((TextView) call.findViewById(id)).getText().toString();
    }
}
