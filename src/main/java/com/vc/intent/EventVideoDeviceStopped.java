/*
 * Reports a stopped video device and the cause of the change; the UNKNOWN default is replaced by
 * the constructor argument, even a null one.
 */
package com.vc.intent;

import com.vc.hwlib.video.VideoDevice;
import com.vc.jnilib.data.DeviceConfig;

public class EventVideoDeviceStopped {

    public VideoDevice device;
    public DeviceConfig.DeviceChangingCause cause = DeviceConfig.DeviceChangingCause.UNKNOWN;

    public EventVideoDeviceStopped(VideoDevice dev, DeviceConfig.DeviceChangingCause _cause) {
        device = dev;
        cause = _cause;
    }
}
