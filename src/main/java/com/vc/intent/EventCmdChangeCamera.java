package com.vc.intent;

import com.vc.jnilib.data.DeviceConfig;

/// to set new camera to media engine
public class EventCmdChangeCamera {
    /// device name for no camera stream
    public static final String NONE = "none";

    public String id = "";
    public boolean enable = true;
    public DeviceConfig.DeviceChangingCause cause = DeviceConfig.DeviceChangingCause.UNKNOWN;

    public EventCmdChangeCamera(String _id, DeviceConfig.DeviceChangingCause _cause) {
        id = _id;
        // enable is derived once, here. id must not be null, and changing id later leaves enable
        // stale.
        enable = !id.equals(NONE);
        cause = _cause;
    }
}
