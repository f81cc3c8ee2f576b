/*
 * Carries a camera id, a mute flag and a change cause, all three replaced by the constructor's
 * arguments.
 */
package com.vc.intent;

import com.vc.jnilib.data.DeviceConfig;

/// to set new mute state to media engine
public class EventCmdSetCameraState {
    public String id = "";
    public boolean mute = false;
    public DeviceConfig.DeviceChangingCause cause = DeviceConfig.DeviceChangingCause.UNKNOWN;

    public EventCmdSetCameraState(String _id, boolean _mute, DeviceConfig.DeviceChangingCause _cause) {
        id = _id;
        mute = _mute;
        cause = _cause;
    }
}
