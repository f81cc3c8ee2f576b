/*
 * Snapshot of video devices where CurrentIndex points into DeviceList; the list reference is
 * stored exactly as the caller passed it.
 */
package com.vc.intent;

import com.vc.hwlib.video.VideoDevice;

import java.util.ArrayList;

public class EventVideoDeviceList {

    public ArrayList<VideoDevice> DeviceList;
    public int CurrentIndex;

    public EventVideoDeviceList(ArrayList<VideoDevice> list, int idx) {
        DeviceList = list;
        CurrentIndex = idx;
    }
}
