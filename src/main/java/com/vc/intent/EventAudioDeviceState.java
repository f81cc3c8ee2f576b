/*
 * Carries the player and recorder mute flags and the current device pair. The constructor logs all
 * three before storing them and calls toString on the pair, so a null pair throws
 * NullPointerException and no event is built.
 */
package com.vc.intent;

import com.vc.hwlib.audio.AudioDevicePair;
import com.vc.utils.log.AppLogger;

public class EventAudioDeviceState {
    public boolean PlayerIsMute;
    public boolean RecorderIsMute;
    public AudioDevicePair CurrentPair;

    public EventAudioDeviceState(boolean playerIsMute_, boolean recorderIsMute_, AudioDevicePair currentPair_) {
        AppLogger.i(EventAudioDeviceState.class.getSimpleName(), currentPair_.toString() + ", player mute: " + playerIsMute_ + ", recorder mute: " + recorderIsMute_);
        this.PlayerIsMute = playerIsMute_;
        this.RecorderIsMute = recorderIsMute_;
        this.CurrentPair = currentPair_;
    }
}
