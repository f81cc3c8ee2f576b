/*
 * Builds the conference shortcut intent after a contact is added, launches it while signed in and
 * again after logout, and checks where each launch leads: the create conference screen, then
 * LoginActivity.
 */
package com.vc.call;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vc.Harness;
import com.vc.gui.activities.ActivityConferenceActions;
import com.vc.gui.activities.LoginActivity;
import com.vc.gui.activities.Splash;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.intent.ShortcutHelper;
import com.vc.utils.LibUtils;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher's "Conference" shortcut (published once alice adds a contact) opens the create
 * conference screen while she is signed in, and the sign-in form after she signs out.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceShortcutTest {

    @Test
    public void conferenceShortcutOpensCreateScreenWhenSignedIn() throws Exception {
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        ContactActions.addToAb(main, "erin@server.example");
        // The tap targets Splash both times; the destination depends on the sign-in state when it
        // is launched.
        Intent tap = Harness.shortcut(ShortcutHelper.SHORTCUT_CONFERENCE_ID);
        assertEquals(Splash.class.getName(), tap.getComponent().getClassName());

        Harness.launch(tap);
        ActivityConferenceActions create = Harness.launch(Harness.nextStarted());
        RecyclerView list = create.findViewById(R.id.create_conference_list);
        // Row 0 is the user's own entry.
        assertEquals("Alice Archer (me)", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        LibUtils.getInstance().logOut(false, false);
        // Consumes the intent the logout starts, so the next read returns the one the shortcut tap
        // starts.
        Harness.nextStarted();
        // The same tap intent is reused after logout.
        Harness.launch(tap);
        Intent next = Harness.nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
