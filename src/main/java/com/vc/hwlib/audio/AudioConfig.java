/*
 * Records the system's audio capabilities once, in a lazily created singleton. The output sample
 * rate and frames per buffer come from AudioManager properties. The low-latency and pro-audio
 * flags come from PackageManager system features. A broken-native flag is set from exact Build
 * identity checks. All values are final and are not re-read after the first getInstance call.
 */
package com.vc.hwlib.audio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;

import com.vc.model.VCEngine;
import com.vc.utils.txt.FormatHelper;

public final class AudioConfig {
    final int m_propertyOutputSampleRate;
    final int m_propertyOutputFramesPerBuffer;
    final boolean m_propertyLowLatency;
    final boolean m_propertyProfessionalAudio;
    final boolean m_brokenNative;

    /**
     * The holder idiom defers construction until the first getInstance call; JVM class
     * initialisation makes that creation happen once, even across threads.
     */
    private static class SingletonHolder {
        public static final AudioConfig HOLDER_INSTANCE = new AudioConfig();
    }

    public static AudioConfig getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    AudioConfig() {
        // -1 marks a value as unknown. It stays -1 when AudioManager is null or the property is
        // absent, and it is also the fallback given to parseIntSafe for text that cannot be
        // parsed.
        int propertyOutputSampleRate = -1;
        int propertyOutputFramesPerBuffer = -1;
        boolean propertyLowLatency = false;
        boolean propertyProfessionalAudio = false;

        AudioManager am = (AudioManager) VCEngine.appInfo().getAppCtx().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            String sSampleRate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            if (null != sSampleRate)
                propertyOutputSampleRate = FormatHelper.parseIntSafe(sSampleRate, -1);

            String sFramesPerBuffer = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
            if (null != sFramesPerBuffer)
                propertyOutputFramesPerBuffer = FormatHelper.parseIntSafe(sFramesPerBuffer, -1);
        }

        PackageManager pm = VCEngine.appInfo().getAppCtx().getPackageManager();
        if (pm != null) {
            propertyLowLatency = pm.hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);

            // the pro audio feature exists since Android 6.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                propertyProfessionalAudio = pm.hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO);
        }

        m_propertyOutputSampleRate = propertyOutputSampleRate;
        m_propertyOutputFramesPerBuffer = propertyOutputFramesPerBuffer;
        m_propertyLowLatency = propertyLowLatency;
        m_propertyProfessionalAudio = propertyProfessionalAudio;

        // True if any one of the four device checks matches. Each check compares exact,
        // case-sensitive Build strings together with an SDK bound.
        m_brokenNative = isYusu() || isMicromax() || isKyleopen() || isHTCOneXL();
    }

    public int getSystemOutputSampleRate() {
        return m_propertyOutputSampleRate;
    }

    public int getSystemOutputFramesPerBuffer() {
        return m_propertyOutputFramesPerBuffer;
    }

    public boolean getSystemLowLatency() {
        return m_propertyLowLatency;
    }

    public boolean getSystemProfessionalAudio() {
        return m_propertyProfessionalAudio;
    }

    public boolean isNativeAudioBroken() {
        return m_brokenNative;
    }

    private static boolean isYusu() {
        // Matches only on SDK 10 or lower, so the same brand on a newer system is not flagged.
        return Build.BRAND.equals("yusu") && Build.VERSION.SDK_INT <= 10;
    }

    private static boolean isMicromax() {
        return Build.VERSION.SDK_INT <= 10 && Build.MODEL.equals("Micromax A72");
    }

    private static boolean isKyleopen() {
        return Build.MANUFACTURER.equals("samsung") && Build.MODEL.equals("GT-S7562") && Build.VERSION.SDK_INT >= 14;
    }

    private static boolean isHTCOneXL() {
        return Build.MANUFACTURER.equals("HTC") && Build.MODEL.equals("HTC One XL") && Build.VERSION.SDK_INT >= 14;

    }
}
