/*
 * Reports the result of starting a video device, with a success flag and the cause of the change.
 * The false and UNKNOWN initializers are always overwritten by the constructor arguments.
 */
package com.vc.intent;

import com.vc.hwlib.video.VideoDevice;
import com.vc.jnilib.data.DeviceConfig;

public class EventVideoDeviceStarted {

    public VideoDevice device;
    public boolean success = false;
    public DeviceConfig.DeviceChangingCause cause = DeviceConfig.DeviceChangingCause.UNKNOWN;

    public EventVideoDeviceStarted(VideoDevice dev, boolean ok, DeviceConfig.DeviceChangingCause _cause) {
        device = dev;
        success = ok;
        cause = _cause;
    }
}
