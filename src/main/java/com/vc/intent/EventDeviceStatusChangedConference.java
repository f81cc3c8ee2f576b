/*
 * Carries a device's new status alongside its previous status. It also exposes the peer id taken
 * from the new status.
 */
package com.vc.intent;

import com.vc.jnilib.data.DeviceStatus;

/// if device status changed, user is notified
public class EventDeviceStatusChangedConference {
    private DeviceStatus devStatus;
    private DeviceStatus oldStatus;

    public EventDeviceStatusChangedConference(DeviceStatus devStatus, DeviceStatus oldStatus) {
        this.devStatus = devStatus;
        this.oldStatus = oldStatus;
    }

    public DeviceStatus getDeviceStatus() {
        return devStatus;
    }

    /**
     * Reads PeerId from the new status, so a null devStatus throws NullPointerException here.
     */
    public String getPeerId() {
        return devStatus.PeerId;
    }

    public DeviceStatus getOldStatus() {
        return oldStatus;
    }
}
