/*
 * Runs one flow after a real sign-in. The version and name the drawer's About item puts in the
 * intent must match what About shows: the first listed line and the action bar title. Update is
 * then started directly, and its button must hand a store intent to a chooser and close the
 * screen.
 */
package com.vc.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vc.Harness;
import com.vc.InTask;
import com.vc.gui.activities.About;
import com.vc.gui.activities.Update;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The main menu's "About" opens the About screen with the app's name and version; the
 * Update screen (shown when the server refuses an old client) sends the user to the store page.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutAndUpdateTest {

    @Test
    public void aboutOpensFromMenuAndUpdateLeadsToStorePage() throws Exception {
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        Intent toAbout = Harness.fromDrawer(main, R.id.main_menu_about);
        assertTrue(toAbout.getStringExtra(main.getString(R.string.extra_about_version)).endsWith("1.0.0.1"));
        // InTask marks About as not the task root, as when MainActivity starts it; isFinishing
        // false shows it stayed open.
        About about = InTask.launch(toAbout);
        assertFalse(about.isFinishing());
        LinearLayout shown = about.findViewById(R.id.ll_scroll_list_container);
        assertTrue(((TextView) shown.getChildAt(0)).getText().toString().endsWith("1.0.0.1"));
        assertEquals(toAbout.getStringExtra(main.getString(R.string.extra_about_name)), about.getSupportActionBar().getTitle().toString());

        // Started directly rather than through a refused handshake, which OldClientUpdateTest
        // covers.
        Intent toUpdate = new Intent(main, Update.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Update update = InTask.launch(toUpdate);
        update.findViewById(R.id.update_button).performClick();
        Intent chooser = Harness.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The store intent sits inside the chooser's EXTRA_INTENT; its market URI carries the
        // app's package id.
        Intent store = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("market://details?id=com.vc.videochat", store.getDataString());
        assertTrue(update.isFinishing());
    }
}
