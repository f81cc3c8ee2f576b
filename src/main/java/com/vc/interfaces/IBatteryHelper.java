/*
 * update() takes a battery status Intent; getState() and isLowMode() report battery condition.
 */
package com.vc.interfaces;

import android.content.Intent;

import com.vc.hwlib.BatteryHelper;

public interface IBatteryHelper extends IManagers {
    void update(Intent batteryStatus);
    BatteryHelper.BatteryState getState();
    boolean isLowMode();
}
