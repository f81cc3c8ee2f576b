/*
 * Shared base for wake-lock holders: it caches the system PowerManager, leaves lock construction
 * to subclasses, and acquires or releases a given lock only when that changes its held state.
 */
package com.vc.hwlib.wake_lock;

import android.content.Context;
import android.os.PowerManager;

import com.vc.model.VCEngine;

abstract class PowerLockAbs {
    private PowerManager mPowerManager = null;
    /**
     * 60 * 10 * 1000 = 600,000 ms; the system releases an acquired lock after this even if
     * releaseLock is never called.
     */
    private static final long DEFAULT_WAKE_LOCK_TIME_OUT = 60 * 10 * 1000; // 10 min


    PowerManager obtainPowerManager() {
        if (null == mPowerManager) {
            mPowerManager = (PowerManager) VCEngine.appInfo().getAppCtx().getSystemService(Context.POWER_SERVICE);
        }
        return mPowerManager;
    }

    abstract PowerManager.WakeLock provideProximityWakeLock();

    abstract PowerManager.WakeLock provideScreenCaptureWakeLock();

    void acquireLock(PowerManager.WakeLock lock) {
        if (null != lock && !lock.isHeld()) {
            lock.acquire(DEFAULT_WAKE_LOCK_TIME_OUT);
        }
    }

    void releaseLock(PowerManager.WakeLock lock) {
        if (null != lock && lock.isHeld()) {
            lock.release();
        }
    }
}
