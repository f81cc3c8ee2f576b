/*
 * Event object carrying the video device that began capturing, fixed at construction.
 */
package com.vc.intent;

import com.vc.hwlib.video.VideoDevice;

/**
 * A video device began capturing.
 */
public class EventVideoDeviceCaptureBegun {
    public final VideoDevice device;

    public EventVideoDeviceCaptureBegun(VideoDevice device) {
        this.device = device;
    }
}
