/*
 * Tells whether a USB device has an interface of the video or audio class, by scanning its
 * interfaces in order and stopping at the first match.
 */
package com.vc.utils;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;

/**
 * What kind of interfaces a USB device offers.
 */
public class UsbDeviceHelper {

    public static boolean HasVideoInterface(UsbDevice device) {
        return hasInterfaceClass(device, UsbConstants.USB_CLASS_VIDEO);
    }

    public static boolean HasAudioInterface(UsbDevice device) {
        return hasInterfaceClass(device, UsbConstants.USB_CLASS_AUDIO);
    }

    /**
     * A device with no interfaces gives false.
     */
    private static boolean hasInterfaceClass(UsbDevice device, int interfaceClass) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == interfaceClass) {
                return true;
            }
        }
        return false;
    }
}
