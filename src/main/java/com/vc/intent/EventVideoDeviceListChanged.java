/*
 * Announces a new video device list; the caller's ArrayList is kept by reference, so later changes
 * to it show through.
 */
package com.vc.intent;

import com.vc.hwlib.video.VideoDevice;

import java.util.ArrayList;

public class EventVideoDeviceListChanged {

    public ArrayList<VideoDevice> devices;

    public EventVideoDeviceListChanged(ArrayList<VideoDevice> devs) {
        devices = devs;
    }

}
