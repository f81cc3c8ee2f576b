/*
 * Bundles the video manager's state into one event: device count, permission, enabled and running
 * flags, whether the current device is capturing, screen-sharing mode, the current device and its
 * index. Each of the eight constructor arguments maps to one public field in order, so callers
 * must pass the six booleans in exactly this sequence; swapping two of them still compiles.
 */
package com.vc.intent;

import com.vc.hwlib.video.VideoDevice;

public class EventVideoManagerState {

    public int VideoDevicesCount;
    public boolean PermissionGranted;
    public boolean VideoEnabled;
    public boolean SessionRunning;
    public boolean CurrentDeviceCapturing;
    public boolean ScreenSharingMode;
    public VideoDevice CurrentDevice;
    public int Index;

    public EventVideoManagerState (int count, boolean permission, boolean videoenabled,
                                   boolean running, boolean devicecapturing, boolean screensharing,
                                   VideoDevice currdev, int idx) {
        VideoDevicesCount = count;
        PermissionGranted = permission;
        VideoEnabled = videoenabled;
        SessionRunning = running;
        CurrentDeviceCapturing = devicecapturing;
        ScreenSharingMode = screensharing;
        CurrentDevice = currdev;
        Index = idx;
    }
}
