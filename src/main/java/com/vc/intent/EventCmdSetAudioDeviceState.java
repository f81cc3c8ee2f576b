/*
 * Carries the target audio device id, direction flag, volume, mute flag and change cause. The
 * constructor also derives anyDevice from the id.
 */
package com.vc.intent;

import com.vc.jnilib.data.DeviceConfig;

/// to set new volume and mute state of an audio device
public class EventCmdSetAudioDeviceState {
    /**
     * Sentinel id that selects no single device.
     */
    public static final String ANY = "any";
    public String id = "";
    public boolean input;
    public int volume = 0;
    public boolean mute = false;
    public boolean anyDevice = false;
    public DeviceConfig.DeviceChangingCause cause = DeviceConfig.DeviceChangingCause.UNKNOWN;

    public EventCmdSetAudioDeviceState(String _id, boolean _input, int _vol, boolean _mute, DeviceConfig.DeviceChangingCause _cause) {
        id = _id;
        input = _input;
        volume = _vol;
        mute = _mute;
        // True only for an exact, case-sensitive match with "any". A null id throws
        // NullPointerException here.
        anyDevice = id.equals(ANY);
        cause = _cause;
    }
}
