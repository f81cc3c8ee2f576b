/*
 * Manager that starts a vibration of a given VibrationType and stops it again.
 */
package com.vc.interfaces;

public interface IVibrationManager extends IManagers {

    enum VibrationType {
        RING, EXPERT_MODE_ON, EXPERT_MODE_OFF, CENTRATE_MODE
    }

    void vibrate(VibrationType vibrationType);

    void stopVibrate();
}
