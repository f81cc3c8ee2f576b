package com.vc.intent;

/**
 * The device was rotated to the given angle.
 */
public class EventRotateDevice {
    public final int angle;

    public EventRotateDevice(int angle) {
        this.angle = angle;
    }
}
