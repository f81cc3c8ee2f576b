/*
 * Carries a device pair and its enabled flag, logging the pair with "enabled" or "disabled" first;
 * a null pair throws NullPointerException at that point.
 */
package com.vc.intent;

import com.vc.hwlib.audio.AudioDevicePair;
import com.vc.utils.log.AppLogger;

public class EventAudioPairChanged {
    public AudioDevicePair pair;
    public boolean enabled;

    public EventAudioPairChanged(AudioDevicePair pair_, boolean enabled_) {
        AppLogger.i(EventAudioPairChanged.class.getSimpleName(), pair_.toString() + (enabled_ ? " enabled" : " disabled"));
        pair = pair_;
        enabled = enabled_;
    }
}
