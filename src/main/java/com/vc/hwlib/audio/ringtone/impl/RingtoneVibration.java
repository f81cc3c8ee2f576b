/*
 * Drives the device vibrator for ringing: repeating waveforms for the default and long modes, a
 * single 1000 ms pulse for short mode, and a default vibration that runs only when the audio
 * manager reports silent mode. The Vibrator system service is fetched lazily and cached. Each
 * perform method uses VibrationEffect on Android O and newer and the older vibrate overloads below
 * that.
 */
package com.vc.hwlib.audio.ringtone.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.annotation.IntDef;

import com.vc.hwlib.audio.TrueconfAudioManager;
import com.vc.hwlib.audio.ringtone.interfaces.IRingtoneVibration;
import com.vc.model.VCEngine;
import com.vc.utils.OsVersionInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressLint("MissingPermission")
public class RingtoneVibration implements IRingtoneVibration {

    private static final int ONE_SHOT_DURATION = 1000;

    /**
     * Patterns alternate delay and on durations in milliseconds: {0, 400, 200, 400} starts at
     * once, vibrates 400 ms, pauses 200 ms, then vibrates 400 ms.
     */
    private static final long[] DEFAULT_VIBRATE_PATTERN = {0, 400, 200, 400};
    private static final long[] LONG_VIBRATE_PATTERN = {0, 800, 200, 800};

    /**
     * These mode values are tied to the VibrationMode IntDef, so lint flags any other int passed
     * where a mode is expected.
     */
    public static final int VIBRATION_OFF = 0;
    public static final int VIBRATION_MODE_DEFAULT = 1;
    public static final int VIBRATION_MODE_SHORT = 2;
    public static final int VIBRATION_MODE_LONG = 3;
    public static final int VIBRATION_MODE_ONLY_IF_SILENT = 4;

    @IntDef({
            VIBRATION_OFF,
            VIBRATION_MODE_DEFAULT,
            VIBRATION_MODE_SHORT,
            VIBRATION_MODE_LONG,
            VIBRATION_MODE_ONLY_IF_SILENT
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface VibrationMode {
    }

    private Vibrator mVibratorService;

    @Override
    public boolean hasVibration() {
        return getVibratorService().hasVibrator();
    }

    @Override
    public void stopVibrate() {
        getVibratorService().cancel();
    }

    @Override
    public void defaultVibration() {
        // A repeat index of 0 loops the pattern from its start until stopVibrate cancels it.
        performLongVibration(DEFAULT_VIBRATE_PATTERN, 0);
    }

    @Override
    public void shortVibration() {
        performOneShotVibration(ONE_SHOT_DURATION);
    }

    @Override
    public void longVibration() {
        performLongVibration(LONG_VIBRATE_PATTERN, 0);
    }

    @Override
    public void vibrateOnlyInTheSilentMode() {
        // When silent mode is not reported, nothing vibrates.
        final boolean isSilentMode = TrueconfAudioManager.Instance().DefineIfSilentModeSetting();
        if (isSilentMode) {
            defaultVibration();
        }
    }

    private Vibrator getVibratorService() {
        if (null == mVibratorService) {
            mVibratorService = (Vibrator) VCEngine.appInfo().getAppCtx().getSystemService(Context.VIBRATOR_SERVICE);
        }
        return mVibratorService;
    }

    private void performOneShotVibration(int duration) {
        // VibrationEffect exists only from API 26, so older systems get the duration and pattern
        // overloads with the same meaning.
        if (OsVersionInfo.hasO()) {
            VibrationEffect effect = VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE);
            getVibratorService().vibrate(effect);
        } else {
            getVibratorService().vibrate(duration);
        }
    }

    private void performLongVibration(long[] pattern, int repeat) {
        if (OsVersionInfo.hasO()) {
            VibrationEffect effect = VibrationEffect.createWaveform(pattern, repeat);
            getVibratorService().vibrate(effect);
        } else {
            getVibratorService().vibrate(pattern, repeat);
        }
    }
}
