/*
 * Carries a device id, an input flag and a change cause, all three overwritten by the constructor.
 */
package com.vc.intent;

import com.vc.jnilib.data.DeviceConfig;

/// to set new audio device to media engine
public class EventCmdChangeAudioDevice {
    public String id = "";
    public boolean input;
    /**
     * The UNKNOWN default never survives construction, so a null cause argument leaves this field
     * null.
     */
    public DeviceConfig.DeviceChangingCause cause = DeviceConfig.DeviceChangingCause.UNKNOWN;

    public EventCmdChangeAudioDevice(String _id, boolean _input, DeviceConfig.DeviceChangingCause _cause) {
        id = _id;
        input = _input;
        cause = _cause;
    }
}
