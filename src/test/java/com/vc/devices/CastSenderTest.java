/*
 * Opens the cast screen from a signed-in main activity and checks its first state: the hint text
 * is shown, the route button is visible and the stop button is hidden.
 */
package com.vc.devices;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vc.Harness;
import com.vc.InTask;
import com.vc.gui.activities.CastSender;
import com.vc.model.ActivitySwitcher;
import com.vc.model.VCEngine;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Casting: the cast screen opens from a signed-in app and offers the cast devices to choose from. */
@RunWith(RobolectricTestRunner.class)
public class CastSenderTest {

    @Test
    public void castScreenOpensAndOffersTheDevices() throws Exception {
        // The cast screen is started from a signed-in main activity, so startToLogin and signIn
        // run first.
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        // The activity class comes from the app info's CAST_SENDER entry, so the test follows
        // whatever class that table maps.
        CastSender cast = InTask.launch(new Intent(main, VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CAST_SENDER)));

        assertEquals(cast.getString(R.string.cast_sender_hint), ((TextView) cast.findViewById(R.id.cast_sender_status)).getText().toString());
        assertEquals(View.VISIBLE, cast.findViewById(R.id.cast_sender_route_button).getVisibility());
        // Stop stays hidden while no cast is running.
        assertEquals(View.GONE, cast.findViewById(R.id.cast_sender_stop).getVisibility());
    }
}
