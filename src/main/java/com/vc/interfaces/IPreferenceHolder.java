/*
 * Typed view of app settings. update() receives a PreferencesManager, and getter and setter pairs
 * expose options for call and message blocking, camera, recording, saved audio, echo cancellation,
 * audio API, bandwidth, coder choice, proximity sensor, card board, antibanding, hardware codecs,
 * network-state handling and preferred call type.
 */
package com.vc.interfaces;

import com.vc.data.enums.AllowedVideoRecordingType;
import com.vc.data.enums.Oboe;
import com.vc.data.enums.PreferredCoderType;
import com.vc.data.preference.PreferencesManager;

public interface IPreferenceHolder {
    void update(PreferencesManager preferencesManager);

    boolean isBlockUnknownSourceCall();
    void setBlockUnknownSourceCall(boolean value);

    boolean isBlockUnknownSourceMsg();
    void setBlockUnknownSourceMsg(boolean value);

    boolean isUseCameraSetDisplayOrientation();
    void setUseCameraSetDisplayOrientation(boolean value);

    AllowedVideoRecordingType getAllowVideoRecordingType();
    void setAllowVideoRecordingType(AllowedVideoRecordingType allowVideoRecordingType);

    boolean isSaveReceivedAudio();
    void setSaveReceivedAudio(boolean value);

    boolean isSaveMicrophoneAudio();
    void setSaveMicrophoneAudio(boolean value);

    int getEchoCancellationMode();
    void setEchoCancellationMode(int value);

    Oboe.Api getOboeAPI();
    void setOboeAPI(Oboe.Api api);

    boolean isCustomBandwidth();
    void setCustomBandwidth(boolean value);

    /**
     * Custom bandwidth input and output sit beside the isCustomBandwidth flag; default input and
     * output are kept separately below.
     */
    int getCustomBandwithInput();
    void setCustomBandwithInput(int value);

    int getCustomBandwithOutput();
    void setCustomBandwithOutput(int value);

    int getDefaultBandwidthInput();
    void setDefaultBandwidthInput(int value);

    /**
     * This getter and its setter are spelled differently (getDafaultBandwidthOutput and
     * setDefaultBandwidthOutput), so search for both when changing callers.
     */
    int getDafaultBandwidthOutput();
    void setDefaultBandwidthOutput(int value);

    String getUUID();
    void setUUID(String value);

    PreferredCoderType getPreferredEncoderType();
    /**
     * Coder type is stored separately for the encoder and the decoder; the setters are named
     * setPrefered… while the getters are getPreferred….
     */
    void setPreferedEncoderType(PreferredCoderType value);

    PreferredCoderType getPreferredDecoderType();
    void setPreferedDecoderType(PreferredCoderType value);

    boolean isIgnoreProximitySensor();
    void setIgnoreProximitySensor(boolean value);

    /**
     * Despite the is prefix, this returns a String, and setUseCardBoard takes one.
     */
    String isUseCardBoard();
    void setUseCardBoard(String value);

    String getAntibandingParam();
    void setAntibandingParam(String value);

    /**
     * Four hardware codec flags cover VP8 and H264 for both encoding and decoding; the encoder
     * setters are named setHardwareEncoded_*, without "Use".
     */
    boolean isUseHardwareEncoded_VP8();

    boolean isUseHardwareEncoded_H264();

    boolean isUseHardwareDecoded_VP8();

    boolean isUseHardwareDecoded_H264();

    void setHardwareEncoded_VP8(boolean value);

    void setHardwareEncoded_H264(boolean value);

    void setUseHardwareDecoded_VP8(boolean value);

    void setUseHardwareDecoded_H264(boolean value);

    boolean isIgnoreNetworkStates();
    void setIgnoreNetworkStates(boolean value);

    String getPreferredCallType();
    void setPreferredCallType(String value);
}
