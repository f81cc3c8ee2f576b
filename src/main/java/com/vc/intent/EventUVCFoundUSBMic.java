package com.vc.intent;

import android.hardware.usb.UsbDevice;

/**
 * A USB camera device that may have a microphone was found.
 */
public class EventUVCFoundUSBMic {
    public final UsbDevice Device;

    public EventUVCFoundUSBMic(UsbDevice Device) {
        this.Device = Device;
    }
}
