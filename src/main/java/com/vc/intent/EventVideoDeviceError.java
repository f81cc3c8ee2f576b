/*
 * Pairs a video device with an integer error code, both public and both set by the constructor.
 */
package com.vc.intent;

import com.vc.hwlib.video.VideoDevice;

public class EventVideoDeviceError {

    public VideoDevice device;
    public int error = 0;

    public EventVideoDeviceError(VideoDevice dev, int err) {
        device = dev;
        error = err;
    }
}
