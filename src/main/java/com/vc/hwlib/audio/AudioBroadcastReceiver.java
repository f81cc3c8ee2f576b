/*
 * Receives audio system broadcasts that are registered with SystemActions.getAudioIntentFilter and
 * turns them into listener calls. An audio-becoming-noisy broadcast reports the wired headset type
 * NONE, and a ringer-mode change forwards the new mode. A headset-plug broadcast reports HEADSET,
 * HEADPHONES or NONE, based on its extras. register always unregisters first, so at most one
 * listener is attached. An action outside these three throws IllegalStateException.
 */
package com.vc.hwlib.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.vc.data.enums.HeadsetType;
import com.vc.intent.SystemActions;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TraceHelper;

public class AudioBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = AudioBroadcastReceiver.class.getSimpleName();
    /**
     * Read once, when the class is initialised, so later changes to the config do not switch this
     * logging on or off.
     */
    private static final boolean PRINT_LOG = VCEngine.getConfig().isDebugAudio;

    public interface IAudioBroadcastListener {
        void setWiredHeadset(HeadsetType type);

        void setRingerMode(int mode);
    }

    /**
     * Also serves as the registration flag: non-null means the receiver is currently registered
     * with the application context.
     */
    private IAudioBroadcastListener m_listener = null;

    public void register(IAudioBroadcastListener listener) {
        // Unregistering first stops a second register call from registering this receiver twice,
        // and replaces the old listener.
        unregister();

        this.m_listener = listener;
        VCEngine.appInfo().getAppCtx().registerReceiver(this, SystemActions.getAudioIntentFilter());
    }

    public void unregister() {
        // The null check keeps unregisterReceiver from being called on a receiver that was never
        // registered, which Android rejects with IllegalArgumentException.
        if (m_listener != null) {
            VCEngine.appInfo().getAppCtx().unregisterReceiver(this);
            m_listener = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();

        if (VCEngine.getConfig().isShowReceivedIntents)
            TraceHelper.printTraceMethodName("action =  " + action);

        if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            // The noisy broadcast, which Android sends when audio output is about to move to the
            // speaker, is reported the same way as a headset unplug.
            m_listener.setWiredHeadset(HeadsetType.NONE);
        }
        else if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
            // If the extra is missing, the mode defaults to RINGER_MODE_NORMAL.
            int ringerMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL);
            m_listener.setRingerMode(ringerMode);
        }
        else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
            HeadsetType wiredHeadsetType = null;

            // Missing extras read as 0, meaning disconnected and without a microphone. For
            // example, state=1 with microphone=0 gives HEADPHONES; state=1 with microphone=1 gives
            // HEADSET; state=0 gives NONE whatever the microphone value.
            final boolean wiredHeadsetConnected = intent.getIntExtra("state", 0) != 0;
            final boolean wiredHeadsetHasMic = intent.getIntExtra("microphone", 0) != 0;

            if (wiredHeadsetConnected) {
                if (wiredHeadsetHasMic)
                    wiredHeadsetType = HeadsetType.HEADSET;
                else
                    wiredHeadsetType = HeadsetType.HEADPHONES;
            } else {
                wiredHeadsetType = HeadsetType.NONE;
            }
            if (PRINT_LOG) AppLogger.i(TAG, "new wired headset type =  " + wiredHeadsetType + " name = " + intent.getStringExtra("name"));


            m_listener.setWiredHeadset(wiredHeadsetType);
        }
        else {
            // Reached only by an action that the three branches above do not handle, so the filter
            // and these branches must list the same actions.
            throw new IllegalStateException("Unknown action: " + action);
        }
    }
}
