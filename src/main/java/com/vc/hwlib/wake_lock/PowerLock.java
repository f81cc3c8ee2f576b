/*
 * Hands out one shared instance that lazily builds a proximity screen-off wake lock and a
 * FULL_WAKE_LOCK through the PowerManager cached in PowerLockAbs. It acquires them with that
 * class's timeout and releases them only while they are held. Wi-Fi locks belong to callers, which
 * pass them in, and each Wi-Fi attempt is logged.
 */
package com.vc.hwlib.wake_lock;

import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.vc.utils.log.AppLogger;

public class PowerLock extends PowerLockAbs {
    public static final String TAG = PowerLock.class.getSimpleName();
    private static final boolean PRINT_LOG = true;

    /**
     * The holder class is initialized on the first call, so the single instance is created lazily,
     * and the JVM's class initialization makes that creation thread-safe.
     */
    public static PowerLock getInstance() {
        return PowerLockHolder.HOLDER_INSTANCE;
    }

    private static class PowerLockHolder {
        private static final PowerLock HOLDER_INSTANCE = new PowerLock();
    }

    private static final int PROXIMITY_SCREEN_OFF_WAKE_LOCK = 0x00000020;

    private PowerLock() {

    }

    private PowerManager.WakeLock mProximityLock;
    private PowerManager.WakeLock mScreenCaptureLock;

    @Override
    PowerManager.WakeLock provideProximityWakeLock() {
        PowerManager powerManager = obtainPowerManager();
        return (null != powerManager) ? powerManager.newWakeLock(PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG) : null;
    }

    @Override
    PowerManager.WakeLock provideScreenCaptureWakeLock() {
        PowerManager powerManager = obtainPowerManager();
        return (null != powerManager) ? powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, TAG) : null;
    }

    public void acquireProximityScreenOffLock() {
        // Created on first use; if no PowerManager was available the field stays null, acquireLock
        // ignores it, and the next call tries again.
        if (null == mProximityLock) {
            mProximityLock = provideProximityWakeLock();
        }
        acquireLock(mProximityLock);
    }

    public void releaseProximityScreenOffLock() {
        // Calling release before any acquire does nothing.
        if (null == mProximityLock) {
            return;
        }
        releaseLock(mProximityLock);
    }


    public void acquireScreenCaptureWakeLock() {
        if (null == mScreenCaptureLock) {
            mScreenCaptureLock = provideScreenCaptureWakeLock();
        }
        acquireLock(mScreenCaptureLock);
    }


    public void releaseScreenCaptureWakeLock() {
        if (null == mScreenCaptureLock) {
            return;
        }
        releaseLock(mScreenCaptureLock);
    }


    public void lockWifi(WifiManager.WifiLock wifiLock) {
        log("Try lock Wifi");
        // The isHeld check means repeated calls acquire at most once, so one unlockWifi call
        // undoes them.
        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.acquire();
            log("Wifi Locked");
        }
    }

    public void unlockWifi(WifiManager.WifiLock wifiLock) {
        log("Try unlock Wifi");
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
            log("Wifi unlocked");
        }
    }

    private void log(String msg) {
        if (PRINT_LOG) {
            AppLogger.d(TAG, msg);
        }
    }
}
