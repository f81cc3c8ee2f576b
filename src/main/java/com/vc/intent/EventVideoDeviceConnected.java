/*
 * One event type covers both directions of a device change, and the disconnect flag says which one
 * applies to the given device.
 */
package com.vc.intent;

import com.vc.hwlib.video.VideoDevice;

public class EventVideoDeviceConnected {

    public VideoDevice device;
    public boolean disconnect = false;

    public EventVideoDeviceConnected(VideoDevice dev, boolean disc) {
        device = dev;
        disconnect = disc;
    }

}
