/*
 * Runs the app as a UT600 and drives the HDMI hot-plug through IMrService, checking the effect in
 * two places. It checks the camera list from DeviceInfo and the EventVideoManagerState that
 * EventBus delivers to this test. The test registers with EventBus only after sign-in, so the
 * state it checks comes from the unplug and not from start-up.
 */
package com.vc.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.vc.Harness;
import com.vc.hwlib.DeviceInfo;
import com.vc.intent.EventVideoManagerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import de.greenrobot.event.EventBus;

import java.time.Duration;

import vendor.minrray.hardware.mrservice.V1_0.IMrService;

/** On a UT600 the HDMI input is a camera of its own, which the vendor service's hot-plug events take away and bring back. */
@RunWith(RobolectricTestRunner.class)
public class HdmiInputTest {

    /**
     * The latest video state posted on the default EventBus, or null until one arrives.
     */
    private EventVideoManagerState state;

    /**
     * EventBus finds this public onEvent method by its event type once the test registers itself.
     */
    public void onEvent(EventVideoManagerState event) {
        state = event;
    }

    @Test
    public void vendorServiceEventsTakeAwayAndBringBackTheHdmiInput() throws Exception {
        // Manufacturer and model are set before launch, so the app's device checks see a UT600
        // from the start.
        ShadowBuild.setManufacturer("Minrray");
        ShadowBuild.setModel("UT600");
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        // Before any hot-plug event, the HDMI input is the only camera listed.
        assertEquals("HDMI IN\n\n", DeviceInfo.getCamerasInfo(false));

        // Unplugged: the video state the app reports counts no camera.
        EventBus.getDefault().register(this);
        IMrService.setHdmiInputConnected(false);
        // Runs the main looper 100 ms ahead so the unplug is handled and its state event posted
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Harness.idle();
        // The state must have arrived by now; if no event came, state is still null and this line
        // throws.
        assertEquals(0, state.VideoDevicesCount);
        assertNull(state.CurrentDevice);

        IMrService.setHdmiInputConnected(true);
        // Reconnecting is given two seconds of looper time, far more than the unplug.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Harness.idle();
        assertEquals("HDMI IN\n\n", DeviceInfo.getCamerasInfo(false));
        // With true the list has no trailing blank lines: "HDMI IN" against "HDMI IN\n\n".
        assertEquals("HDMI IN", DeviceInfo.getCamerasInfo(true));
    }
}
