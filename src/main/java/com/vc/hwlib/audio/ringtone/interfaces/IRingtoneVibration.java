package com.vc.hwlib.audio.ringtone.interfaces;

/**
 * Vibration that goes with a ringtone.
 */
public interface IRingtoneVibration {
    boolean hasVibration();

    void stopVibrate();

    void defaultVibration();

    void shortVibration();

    void longVibration();

    void vibrateOnlyInTheSilentMode();
}
