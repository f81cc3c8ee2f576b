/*
 * Pairs an input descriptor with an output descriptor under a DevicePairVariant, and carries the
 * result and offset of an echo test run on that pair. IsOk reports whether the variant is known.
 * toString builds the label shown for the pair, either from the variant's string resource or from
 * both devices' descriptions and type names.
 */
package com.vc.hwlib.audio;

import android.media.AudioDeviceInfo;

import com.vc.data.AudioDeviceConstants;
import com.vc.data.AudioDeviceConstants.DevicePairVariant;
import com.vc.model.VCEngine;
import com.vc.utils.ConfigurationHelper;

public class AudioDevicePair {

    public enum EchoTestResult {
        GDR_OK,
        GDR_NO_ECHO,
        GDR_MULTIPLE_ECHO;

        /**
         * values() is cached once so each FromInt call does not copy the array.
         */
        private static EchoTestResult[] cache = values();

        /**
         * 0, 1 and 2 give GDR_OK, GDR_NO_ECHO and GDR_MULTIPLE_ECHO; negatives and values of 3 or
         * more fall back to GDR_NO_ECHO.
         */
        public static EchoTestResult FromInt(int i) {
            return ((i < 0) || (i >= cache.length)) ? GDR_NO_ECHO : cache[i];
        }
    }

    private EchoTestResult mEchoTestResult = EchoTestResult.GDR_NO_ECHO;
    private int mEchoTestOffset = 0;

    private final DevicePairVariant mVariant;
    private final AudioDeviceDescriptor mInputDevice;
    private final AudioDeviceDescriptor mOutputDevice;

    /**
     * Placeholder pair with the UNKNOWN variant and two empty descriptors, so IsOk returns false.
     */
    public AudioDevicePair() {
        mVariant = DevicePairVariant.UNKNOWN;
        mInputDevice = new AudioDeviceDescriptor();
        mOutputDevice = new AudioDeviceDescriptor();
    }

    public AudioDevicePair(DevicePairVariant var, AudioDeviceDescriptor input, AudioDeviceDescriptor output) {
        mVariant = var;
        mInputDevice = input;
        mOutputDevice = output;
    }

    public boolean IsOk() {
        return mVariant != DevicePairVariant.UNKNOWN;
    }

    public void SetEchoTestResult(EchoTestResult result, int offset) {
        mEchoTestResult = result;
        mEchoTestOffset = offset;
    }

    public EchoTestResult GetEchoTestResult() {
        return mEchoTestResult;
    }

    public int GetEchoTestOffset() {
        return mEchoTestOffset;
    }

    public DevicePairVariant GetVariant() {
        return mVariant;
    }

    public AudioDeviceDescriptor GetInputDevice() {
        return mInputDevice;
    }

    public AudioDeviceDescriptor GetOutputDevice() {
        return mOutputDevice;
    }

    public String toString() {
        // A non-zero resource id wins outright. Otherwise, when both ends share a type code, the
        // output description is shown with the input type name. In any other case the result is
        // "input / output", where each side gets its type name in parentheses unless that name is
        // empty or equals the description, so descriptions A and B with type names TA and TB give
        // "A (TA) / B (TB)". On Android TV the built-in speaker's type name is dropped.
        if (mVariant.description != 0)
            return VCEngine.appInfo().getAppCtx().getString(mVariant.description);

        String typeInString = AudioDeviceConstants.TypeToString(mInputDevice.getTypeIn().toInt());
        String typeOutString = AudioDeviceConstants.TypeToString(mOutputDevice.getTypeOut().toInt());

        if (mOutputDevice.getTypeOut().toInt() == mInputDevice.getTypeIn().toInt())
            return mOutputDevice.getDescription() + " (" + typeInString + ")";

        String descInput = mInputDevice.getDescription(),
                descOutput = mOutputDevice.getDescription();

        if (!descInput.equals(typeInString) && !typeInString.isEmpty())
            descInput = descInput + " (" + typeInString + ")";

        boolean tvMode = ConfigurationHelper.isAndroidTvMode(VCEngine.appInfo().getAppCtx());
        if (tvMode && (mOutputDevice.m_typeOut.toInt() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER))
            typeOutString = "";

        if (!descOutput.equals(typeOutString) && !typeOutString.isEmpty())
            descOutput = descOutput + " (" + typeOutString + ")";

        descInput = descInput + " / " + descOutput;

        return descInput;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        if (obj == null || !obj.getClass().equals(AudioDevicePair.class))
            return false;

        AudioDevicePair o = (AudioDevicePair)obj;
        // Devices are compared with AudioDeviceDescriptor.equals, so pairs built from separate but
        // matching descriptors are equal.
        return mVariant.equals(o.mVariant) && mInputDevice.equals(o.mInputDevice)
                && mOutputDevice.equals(o.mOutputDevice);
    }

}
