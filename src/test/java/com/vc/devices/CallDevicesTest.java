package com.vc.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vc.Harness;
import com.vc.gui.activities.Call;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.gui.views.ConferenceButton;
import com.vc.hwlib.DeviceInfo;
import com.vc.hwlib.audio.TrueconfAudioManager;
import com.vc.hwlib.video.VideoDevice;
import com.vc.hwlib.video.VideoDeviceAPI2;
import com.vc.hwlib.video.VideoDeviceManager;
import com.vc.jnilib.data.DeviceConfig.DeviceChangingCause;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Semaphore;

/** Cameras and audio routes of the phone (the stand-in's data) on the call screen. */
@RunWith(RobolectricTestRunner.class)
public class CallDevicesTest {

    /**
     * In a video call with Bob the call screen's switch-camera button moves from the front camera
     * to the back one, and a tap on the earpiece in the audio list moves the route from the speaker
     * there. (The button sits on the selfview, which the renderer shows once frames come; it is
     * reached through its field.)
     */
    @Test
    public void callScreenSwitchesCamerasAndAudioRoute() throws Exception {
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        ContactActions.makeCall(main, "bob@server.example", false, true);
        Call call = Harness.launch(Harness.nextStarted());
        Harness.idle();
        String cameras = DeviceInfo.getCamerasInfo(false);
        assertTrue(cameras, cameras.contains("Back camera") && cameras.contains("Front camera"));
        assertEquals("Front camera", DeviceInfo.getCamerasInfo(true));
        ((View) ReflectionHelpers.getField(call, "btnSwitchCamView")).performClick();
        Harness.idle();
        assertEquals("Back camera", DeviceInfo.getCamerasInfo(true));

        call.openAudioSettings();
        ListView routes = call.findViewById(R.id.conference_audio_view).findViewById(R.id.audio_list);
        assertEquals("Speaker", TrueconfAudioManager.Instance().GetCurrentAudioPair().toString());
        routes.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        routes.layout(0, 0, 480, 800);
        View earpiece = routes.getChildAt(1);
        assertEquals("Earpiece", ((TextView) earpiece.findViewById(R.id.text)).getText().toString());
        routes.performItemClick(earpiece, 1, routes.getItemIdAtPosition(1));
        Harness.idle();
        assertEquals("Earpiece", TrueconfAudioManager.Instance().GetCurrentAudioPair().toString());
        routes.layout(0, 0, 480, 800);
        assertEquals(View.VISIBLE, routes.getChildAt(1).findViewById(R.id.checked).getVisibility());
        assertEquals(View.GONE, routes.getChildAt(0).findViewById(R.id.checked).getVisibility());

        // The back camera streams and then disconnects: its start/stop lock keeps its one permit.
        VideoDevice back = ReflectionHelpers.getField(VideoDeviceManager.Instance(), "m_CurrentDevice");
        Looper cameraLooper = ((Handler) ReflectionHelpers.getStaticField(VideoDeviceAPI2.class, "s_BackgroundHandler")).getLooper();
        shadowOf(cameraLooper).idle();
        ShadowCameraManager cameraManager = Shadow.extract(Harness.app().getSystemService(CameraManager.class));
        cameraManager.triggerDisconnect();
        shadowOf(cameraLooper).idle();
        Harness.idle();
        assertEquals(1, ((Semaphore) ReflectionHelpers.getField(back, "m_CameraOpenCloseLock")).availablePermits());

        // Once gone from the system, the camera fails to open: the start is reported failed and the lock is free.
        cameraManager.removeCamera(back.GetUniqueId());
        back.Start(DeviceChangingCause.AUTO);
        Harness.idle();
        assertFalse(back.IsRunning());
        assertEquals(1, ((Semaphore) ReflectionHelpers.getField(back, "m_CameraOpenCloseLock")).availablePermits());

        // A call button made in code shows the icon set on it and flips to its pressed icon.
        ConferenceButton button = new ConferenceButton(call);
        ColorDrawable normal = new ColorDrawable(Color.GREEN);
        ColorDrawable pressed = new ColorDrawable(Color.RED);
        button.setIcon(normal);
        button.setPressedStateIcon(pressed);
        ImageView icon = button.findViewById(R.id.icon);
        assertSame(normal, icon.getDrawable());
        button.updateIconState();
        assertSame(pressed, icon.getDrawable());
    }
}
