/*
 * Drives one signed-in group call through Robolectric. Rights are granted first, then the call
 * screen is launched from the intent the call confirmation starts, and the main looper is run
 * forward so timed UI changes happen. The call menu's adapter is read to find the sharing entry,
 * which is clicked twice. Each click starts the capture service and a consent request for a
 * result. The first request is refused; the second gets consent, after a built service instance
 * has been registered for binding. Consent must come before the stop-button check, because the
 * foreground notification it reads only exists after consent.
 */
package com.vc.screenshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vc.Harness;
import com.vc.gui.activities.Call;
import com.vc.gui.activities.ScreenSharingActivity;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.screen_capture.ScreenCapturePresenter;
import com.vc.screen_capture.ScreenCaptureService;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * In the "weekly" conference the page dots hide and come back with the panels; the call's menu
 * offers the slide show and screen sharing; sharing asks for consent: a refusal says so, consent
 * starts the capture service, whose notification's stop button asks to stop the sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreenSharingTest {

    @Test
    public void dotsFollowPanelsAndSharingFromTheCallMenu() throws Exception {
        // Microphone and camera rights are granted on the application's shadow before any activity
        // runs.
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // The shadow reports overlay drawing as allowed, so checks of Settings.canDrawOverlays see
        // true.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        // The doubled backslashes are Java string escapes, so the call receives the address with
        // single backslashes.
        ContactActions.makeCallConfirm(main, "\\c\\weekly@server.example", false, true);
        Call call = Harness.launch(Harness.nextStarted());
        // Three simulated seconds let the call screen run its posted start-up work before its
        // views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View dots = call.findViewById(R.id.dotsLayout);
        // A further ten seconds pass with no touch, after which the dots must be hidden along with
        // the panels.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, dots.getVisibility());
        // A click on the toolbar container brings the panels back, and the dots have to return
        // with them.
        call.findViewById(R.id.toolbar_container).performClick();
        Harness.idle();
        assertEquals(View.VISIBLE, dots.getVisibility());

        call.findViewById(R.id.settings_btn).performClick();
        Harness.idle();
        ListView menu = call.findViewById(R.id.more_list);
        List<String> items = new ArrayList<>();
        // Items are read straight from the adapter and cast to String, so the cast fails if the
        // adapter holds any other type.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) items.add((String) menu.getAdapter().getItem(i));
        assertTrue(items.toString(), items.contains("Slideshow") && items.contains("Screen sharing"));
        // The position found here is used for both clicks below, so the menu must not change
        // between them.
        int sharing = items.indexOf("Screen sharing");

        menu.performItemClick(null, sharing, menu.getAdapter().getItemId(sharing));
        // The capture service starts as soon as the item is clicked, before any consent answer.
        assertEquals(ScreenCaptureService.class.getName(), shadowOf(Harness.app()).getNextStartedService().getComponent().getClassName());
        ShadowActivity.IntentForResult consent = shadowOf(call).getNextStartedActivityForResult();
        // The consent request is issued with request code 1.
        assertEquals(1, consent.requestCode);
        // A refusal must stop the service just started, show the denial toast, and leave the call
        // screen open.
        shadowOf(call).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        Harness.idle();
        assertEquals(ScreenCaptureService.class.getName(), shadowOf(Harness.app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(call.getString(R.string.screen_capture_was_denied), ShadowToast.getTextOfLatestToast());
        assertFalse(call.isFinishing());

        menu.performItemClick(null, sharing, menu.getAdapter().getItemId(sharing));
        Intent serviceIntent = shadowOf(Harness.app()).getNextStartedService();
        // A real service is built from the same intent and its binder registered, so the call can
        // bind to it once consent arrives.
        ScreenCaptureService service = Robolectric.buildService(ScreenCaptureService.class, serviceIntent).create().get();
        shadowOf(Harness.app()).setComponentNameAndServiceForBindService(
                new ComponentName(Harness.app(), ScreenCaptureService.class), service.onBind(serviceIntent));
        consent = shadowOf(call).getNextStartedActivityForResult();
        // RESULT_OK with an empty intent is passed as the consent answer.
        shadowOf(call).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        Harness.idle();
        assertEquals(call.getString(R.string.video_is_paused_during_screen_sharing), ShadowToast.getTextOfLatestToast());
        // After consent the presenter must no longer report itself idle.
        assertFalse(ScreenCapturePresenter.getInstance().isIdle());
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // The notification's stop button asks the sharing screen to stop.
        shadowOf(Harness.app()).clearNextStartedActivities();
        // The first action of the foreground notification is sent as the stop button; its
        // PendingIntent must start the sharing screen with the stop action.
        shadowOf(service).getLastForegroundNotification().actions[0].actionIntent.send();
        assertEquals(ScreenSharingActivity.ACTION_STOP_SHARING, Harness.nextStarted().getAction());
    }
}
