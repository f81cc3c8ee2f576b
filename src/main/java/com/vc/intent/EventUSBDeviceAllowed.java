/*
 * Carries a USB video device with two flags, one for access granted and one for connection
 * succeeded, as public fields set by the constructor.
 */
package com.vc.intent;

import com.vc.hwlib.video.VideoDevice;

public class EventUSBDeviceAllowed {

    public boolean AccessGranted;
    public boolean ConnectSuccessful;
    public VideoDevice Device;


    public EventUSBDeviceAllowed(boolean access_granted, boolean connected, VideoDevice dev) {
        AccessGranted = access_granted;
        ConnectSuccessful = connected;
        Device = dev;
    }
}
