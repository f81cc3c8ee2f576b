/*
 * Signs in, calls a single contact, and checks that the conference manager reports CONFERENCE.
 * Sharing is then started through the overlay view manager instead of a menu. The captured
 * ScreenSharingActivity intent is launched by hand, and the capture service is built and given a
 * start command. A configuration change is fed to the service, and the consent request is refused;
 * the activity then finishes and the presenter is idle again.
 */
package com.vc.screenshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.vc.Harness;
import com.vc.data.enums.CallState;
import com.vc.gui.activities.ScreenSharingActivity;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.model.VCEngine;
import com.vc.screen_capture.ScreenCapturePresenter;
import com.vc.screen_capture.ScreenCaptureService;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * In a call the user starts screen sharing: the capture service goes to the foreground and the
 * system's capture consent is asked for. The host can't grant a MediaProjection, so the user
 * declines: the service is stopped and the user is told.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenSharingTest {

    @Test
    public void sharingStartsServiceAndAsksConsentDeclineStopsIt() throws Exception {
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        ContactActions.makeCall(main, "bob@server.example", false, true);
        Harness.launch(Harness.nextStarted());
        // Sharing is started only after the engine reports the call in the conference state.
        assertEquals(CallState.CONFERENCE, VCEngine.getManagers().getAppLogic().getConferenceManager().getCallState());

        VCEngine.appInfo().getGuiHelper().getOverlayViewManager().initiateScreenSharing();
        Intent start = Harness.nextStarted();
        assertEquals(ScreenSharingActivity.ACTION_START_SHARING, start.getAction());
        // The sharing activity is launched from the captured intent, and it is this activity that
        // issues the consent request.
        ScreenSharingActivity sharing = Harness.launch(start);

        Intent serviceIntent = shadowOf(Harness.app()).getNextStartedService();
        assertEquals(ScreenCaptureService.class.getName(), serviceIntent.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1; the foreground notification is
        // checked only after this command.
        ScreenCaptureService service = Robolectric.buildService(ScreenCaptureService.class, serviceIntent).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // The phone is turned while consent is asked for; the service takes the new configuration.
        Configuration turned = new Configuration(service.getResources().getConfiguration());
        // The configuration is copied first, so the orientation is the only field that differs
        // from the current one.
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        service.onConfigurationChanged(turned);

        ShadowActivity.IntentForResult consent = shadowOf(sharing).getNextStartedActivityForResult();
        assertEquals(1, consent.requestCode);

        // On refusal this activity finishes itself, unlike the call screen in the other sharing
        // test, which stays open.
        shadowOf(sharing).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        Harness.idle();
        assertEquals(ScreenCaptureService.class.getName(), shadowOf(Harness.app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(sharing.getString(R.string.screen_capture_was_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(sharing.isFinishing());
        assertTrue(ScreenCapturePresenter.getInstance().isIdle());
    }
}
