/*
 * Covers audio routing in two tests. The first registers a listener with AudioBroadcastReceiver
 * and sends headset plug, becoming noisy and ringer broadcasts through the app, checking the
 * fields the listener sets; once the receiver is unregistered, a plug broadcast no longer reaches
 * it. The second runs the app as OnATv, which reports the television UI mode before startup. After
 * the splash screen starts, it checks that no audio route is listed.
 */
package com.vc.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;

import com.vc.Harness;
import com.vc.data.enums.HeadsetType;
import com.vc.gui.activities.Splash;
import com.vc.hwlib.audio.AudioBroadcastReceiver;
import com.vc.hwlib.audio.TrueconfAudioManager;
import com.vc.videochat.VideoChatApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Audio routes: the system's headset, noisy and ringer broadcasts reach the listener while registered. */
@RunWith(RobolectricTestRunner.class)
public class AudioRoutesTest {

    /**
     * Set only by the listener; a null value means that no broadcast has reached it.
     */
    private HeadsetType headset;
    private Integer ringer;

    @Test
    public void headsetAndRingerBroadcastsReachTheListenerOnlyWhileRegistered() {
        AudioBroadcastReceiver receiver = new AudioBroadcastReceiver();
        AudioBroadcastReceiver.IAudioBroadcastListener listener = new AudioBroadcastReceiver.IAudioBroadcastListener() {
            @Override public void setWiredHeadset(HeadsetType type) { headset = type; }
            @Override public void setRingerMode(int mode) { ringer = mode; }
        };
        receiver.register(listener);
        receiver.register(listener); // again: still one registration

        // Extras state 1 with microphone 1 give HEADSET; with microphone 0 the next send gives
        // HEADPHONES.
        send(plug(1, 1));
        assertEquals(HeadsetType.HEADSET, headset);
        send(plug(1, 0));
        assertEquals(HeadsetType.HEADPHONES, headset);
        // A becoming noisy broadcast sets the route back to NONE.
        send(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertEquals(HeadsetType.NONE, headset);
        // The plug is sent first so that the following plug without extras has a route to move
        // back to NONE.
        send(plug(1, 1));
        send(new Intent(Intent.ACTION_HEADSET_PLUG)); // no extras: unplugged
        assertEquals(HeadsetType.NONE, headset);
        send(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_SILENT));
        assertEquals(Integer.valueOf(AudioManager.RINGER_MODE_SILENT), ringer);

        receiver.unregister();
        // A second unregister is accepted without an error, just as the second register was.
        receiver.unregister();
        // Cleared so that any broadcast still delivered would show up as a non-null value.
        headset = null;
        send(plug(1, 1));
        assertNull(headset);
    }

    /** The app on a TV: the system reports the television UI mode from the process start. */
    public static class OnATv extends VideoChatApp {
        @Override public void onCreate() {
            // Set before super.onCreate, so the app's own startup already sees the television
            // mode.
            shadowOf(getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
            super.onCreate();
        }
    }

    /** On a TV the built-in speakers and mic are not offered: with only those, no audio route is listed. */
    @Test
    @Config(application = OnATv.class)
    public void onATvTheBuiltInDevicesAreNotListed() {
        Harness.startProcess();
        // Starts the splash screen and runs its queued work, so startup finishes before the audio
        // list is read.
        Robolectric.buildActivity(Splash.class).setup();
        Harness.idle();
        // The list's string form is "[]", which means no audio device pair is listed.
        assertEquals("[]", TrueconfAudioManager.Instance().GetAudioDevicePairs().toString());
    }

    private static Intent plug(int state, int mic) {
        // The extras are named "state" and "microphone", the two values the receiver reads from a
        // plug broadcast.
        return new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state).putExtra("microphone", mic);
    }

    private static void send(Intent intent) {
        Harness.app().sendBroadcast(intent);
        // Broadcast delivery is queued on the main looper, so idle runs it before the caller
        // checks the fields.
        Harness.idle();
    }
}
