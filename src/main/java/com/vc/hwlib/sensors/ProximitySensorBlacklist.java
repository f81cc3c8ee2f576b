/*
 * Builds, once per process, a list with at most one entry: this device's manufacturer and model,
 * added only when its preset sets IGNORE_PROXIMITY.
 */
package com.vc.hwlib.sensors;

import com.vc.hwlib.DeviceInfo;
import com.vc.model.DeviceModel;
import com.vc.model.VCEngine;

import java.util.ArrayList;

/**
 * Devices whose proximity sensor must not be used: those whose preset (assets/devices.json) says
 * "ignore-proximity".
 */
public class ProximitySensorBlacklist {

    private static ProximitySensorBlacklist sInstance;

    private final ArrayList<DeviceModel> mBlackList = new ArrayList<>();

    private ProximitySensorBlacklist() {
        // The preset is read once, at the first getInstance; later changes to it are not
        // reflected.
        if (VCEngine.getDevPreset().IGNORE_PROXIMITY) {
            mBlackList.add(new DeviceModel(DeviceInfo.getDeviceManufacturer(), DeviceInfo.getDeviceModel()));
        }
    }

    /**
     * synchronized, so concurrent first calls create a single instance.
     */
    public static synchronized ProximitySensorBlacklist getInstance() {
        if (sInstance == null) {
            sInstance = new ProximitySensorBlacklist();
        }
        return sInstance;
    }

    /**
     * Returns the list itself, not a copy.
     */
    public ArrayList<DeviceModel> getBlackList() {
        return mBlackList;
    }
}
