/*
 * Implements IVibrationManager by looking up the system Vibrator from the application context on
 * each call. The configure, start and stop lifecycle methods do nothing. vibrate first cancels any
 * running vibration, then for RING plays a repeating waveform; stopVibrate only cancels.
 */
package com.vc.hwlib;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.vc.interfaces.IVibrationManager;
import com.vc.model.VCEngine;
import com.vc.utils.OsVersionInfo;
import com.vc.utils.log.AppLogger;

public class VibrationManager implements IVibrationManager {


    /**
     * Android reads these as alternating off/on durations in milliseconds: 0 off, 1300 on, 600
     * off, 1300 on.
     */
    private static final long[] RING_VIBRATE_PATTERN = new long[]{0, 1300, 600, 1300};

    @Override
    public void configureManager() {

    }

    @Override
    public void startManager() {

    }

    @Override
    public void stopManager() {
    }

    @Override
    protected void finalize() throws Throwable {
        if(!VCEngine.getConfig().isPlayMarketRelease) AppLogger.i(VibrationManager.class.getName(), "Finalize");
        super.finalize();
    }

    @Override
    public void vibrate(VibrationType vibrationType) {
        Vibrator vibrator = getVibrator();

        if (vibrator != null) {
            // Cancelling first makes the new pattern replace a running one instead of overlapping
            // it.
            vibrator.cancel();
            switch (vibrationType){
                case RING:
                    if (OsVersionInfo.hasO()) {
                        // Repeat index 2 loops from the 600 ms pause, so after the first pass the
                        // cycle is 600 off and 1300 on until cancel.
                        vibrator.vibrate(VibrationEffect.createWaveform(RING_VIBRATE_PATTERN, 2));
                    } else {
                        // Before Android O, the long[] overload with the same repeat index is
                        // used, because VibrationEffect needs API 26.
                        vibrator.vibrate(RING_VIBRATE_PATTERN, 2);
                    }
                    break;
            }
        }
    }

    @Override
    public void stopVibrate() {
        Vibrator vibrator = getVibrator();
        if (vibrator != null) {
            vibrator.cancel();
        }

    }

    private Vibrator getVibrator(){
        // The lookup can return null, so both vibrate and stopVibrate check the result before
        // using it.
        return (Vibrator) VCEngine.appInfo().getAppCtx().getSystemService(Context.VIBRATOR_SERVICE);
    }

}
