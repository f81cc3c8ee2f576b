package com.vc.hwlib.audio.ringtone.interfaces;

import androidx.lifecycle.LiveData;

import java.util.Map;

/**
 * The system's melodies and notification sounds, title to URI.
 */
public interface IRingtoneProvider {
    LiveData<Map<String, String>> provideDefaultMelodies();

    LiveData<Map<String, String>> provideDefaultNotificationSounds();
}
