package com.vc.intent;

import com.vc.data.enums.CallTypePolicy;
import com.vc.jnilib.data.DeviceConfig;

/// set the client to the specified call mode
public class EventSetCallMode {
    public CallTypePolicy CallType;
    public DeviceConfig.DeviceChangingCause Cause;
    /// keep the current camera state when the call mode is set
    public boolean LeaveCameraAsIs = false;

    /**
     * This form keeps LeaveCameraAsIs false. The other form keeps the camera state, and there the
     * flag comes first.
     */
    public EventSetCallMode(CallTypePolicy type, DeviceConfig.DeviceChangingCause cause) {
        CallType = type;
        Cause = cause;
    }

    public EventSetCallMode(boolean leaveCameraAsIs, CallTypePolicy type, DeviceConfig.DeviceChangingCause cause) {
        CallType = type;
        Cause = cause;
        LeaveCameraAsIs = leaveCameraAsIs;
    }
}
