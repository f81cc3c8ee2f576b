/*
 * Caches the app's call and media settings in memory, each in its own atomic holder, so any thread
 * can read or replace a single value without locking. update() pulls a fresh snapshot of every
 * setting from a PreferencesManager and asks the native engine for the default Wi-Fi bandwidth
 * pair. The setters change only the cached value and write nothing back, so the next update()
 * overwrites them. Because fields are stored one by one, a reader running during update() can see
 * some new values next to some old ones.
 */
package com.vc.data.preference;

import com.vc.data.enums.AllowedVideoRecordingType;
import com.vc.data.enums.CallTypePolicy;
import com.vc.data.enums.Oboe;
import com.vc.data.enums.PreferredCoderType;
import com.vc.interfaces.IPreferenceHolder;
import com.vc.model.NetworkStateHandler;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class PreferenceHolder implements IPreferenceHolder {

    /**
     * Before the first update() the booleans read false, the integers 0 and the references null,
     * except where an initial value is given.
     */
    private final AtomicBoolean mBlockUnknownSourceCallHolder = new AtomicBoolean();
    private final AtomicBoolean mBlockUnknownSourceMsgHolder = new AtomicBoolean();
    private final AtomicBoolean mUseCameraSetDisplayOrientation = new AtomicBoolean();
    private final AtomicBoolean mSaveReceivedAudio = new AtomicBoolean();
    private final AtomicBoolean mSaveMicrophoneAudio = new AtomicBoolean();
    private final AtomicInteger m_echoCancellerMode = new AtomicInteger();
    private final AtomicReference<Oboe.Api> m_OboeApi = new AtomicReference<>();
    private final AtomicBoolean mCustomBandwith = new AtomicBoolean();
    private final AtomicInteger mCustomBandwidthInput = new AtomicInteger();
    private final AtomicInteger mCustomBandwidthOutput = new AtomicInteger();

    /**
     * The defaults are filled from the native engine in update(), not from stored preferences.
     */
    private final AtomicInteger mDefaultBandwidthInput = new AtomicInteger();
    private final AtomicInteger mDefaultBandwidthOutput = new AtomicInteger();

    private final AtomicReference<String> mUUID = new AtomicReference<>();
    /**
     * These initial values last only until update() replaces them with whatever the manager
     * returns.
     */
    private final AtomicReference<AllowedVideoRecordingType> mAllowVideoRecording = new AtomicReference<>(AllowedVideoRecordingType.BY_REQUEST);
    private final AtomicBoolean mSuppressDirectConnection = new AtomicBoolean(false);
    private final AtomicReference<PreferredCoderType> mPreferredEncoderType = new AtomicReference<>(PreferredCoderType.H264);
    private final AtomicReference<PreferredCoderType> mPreferredDecoderType = new AtomicReference<>(PreferredCoderType.H264);
    private final AtomicBoolean mIgnoreProximitySensor = new AtomicBoolean();
    /**
     * update() never touches this field, so it stays "" until setUseCardBoard is called.
     */
    private final AtomicReference<String> mUseCardBoard = new AtomicReference<>("");

    private final AtomicReference<String> mAntibandingParam = new AtomicReference<>();

    private final AtomicBoolean mUseHardwareEncoded_VP8 = new AtomicBoolean(false);
    private final AtomicBoolean mUseHardwareEncoded_H264 = new AtomicBoolean(false);
    private final AtomicBoolean mUseHardwareDecoded_VP8 = new AtomicBoolean(false);
    private final AtomicBoolean mUseHardwareDecoded_H264 = new AtomicBoolean(false);
    private final AtomicBoolean mIgnoreNetworkStates = new AtomicBoolean(false);
    private final AtomicReference<String> mAllowShowVideo = new AtomicReference<>();

    public PreferenceHolder() {
    }

    @Override
    public void update(PreferencesManager preferencesManager){
        // Values are first read into locals and only then stored, so an exception from any of
        // these reads leaves the cache unchanged. isIgnoreNetworkStates is the one exception: it
        // is read in the middle of the stores, so a failure there leaves the cache half-updated.
        boolean isBlockUnknownSourceCall = preferencesManager.isBlockUnknownSourceCall();
        boolean isBlockUnknownSourceMsg = preferencesManager.isBlockUnknownSourceMsg();
        boolean isUseCameraSetDisplayOrientation = preferencesManager.isUseCameraSetDisplayOrientation();
        boolean isSaveReceivedAudio = preferencesManager.isSaveReceivedAudio();
        boolean isSaveMicrophoneAudio = preferencesManager.isSaveMicrophoneAudio();
        AllowedVideoRecordingType allowedVideoRecordingType = preferencesManager.getAllowVideoRecordingPolicyEnumVal();
        boolean suppressDirectConnection = preferencesManager.getDirectConnectionState();
        int echoCancellerMode = preferencesManager.getEchoCancellerMode();
        Oboe.Api oboeApi = preferencesManager.getOboeApi();
        int inputCustomBandWidth = preferencesManager.getCurrentInputBandwidth();
        int outputCustomBandwidth = preferencesManager.getCurrentOutputBandwidth();
        boolean useCustomBandWidth = preferencesManager.isUseCustomBandwidth();
        String uuid = preferencesManager.getUUID();
        PreferredCoderType preferredEncoded = preferencesManager.getPreferredEncodedEnumValue();
        PreferredCoderType preferredDecoder = preferencesManager.getPreferredDecoderEnumValue();
        boolean isIgnoreProximitySensor = preferencesManager.isIgnoreProximitySensor();
        String antibandingParam = preferencesManager.getAntibandingParam();
        boolean isUseHardwareEncoded_VP8 = preferencesManager.isUseHardwareEncoded_VP8();
        boolean isUseHardwareEncoded_H264 = preferencesManager.isUseHardwareEncoded_H264();
        boolean isUseHardwareDecoded_VP8 = preferencesManager.isUseHardwareDecoded_VP8();
        boolean isUseHardwareDecoded_H264 = preferencesManager.isUseHardwareDecoded_H264();
        String allowShowVideo = preferencesManager.getPreferredCallType();
        mCustomBandwidthInput.set(inputCustomBandWidth);
        mCustomBandwidthOutput.set(outputCustomBandwidth);
        m_echoCancellerMode.set(echoCancellerMode);
        m_OboeApi.set(oboeApi);
        mBlockUnknownSourceCallHolder.set(isBlockUnknownSourceCall);
        mBlockUnknownSourceMsgHolder.set(isBlockUnknownSourceMsg);
        mUseCameraSetDisplayOrientation.set(isUseCameraSetDisplayOrientation);
        mSaveReceivedAudio.set(isSaveReceivedAudio);
        mSaveMicrophoneAudio.set(isSaveMicrophoneAudio);
        mAllowVideoRecording.set(allowedVideoRecordingType);
        mSuppressDirectConnection.set(suppressDirectConnection);
        mCustomBandwith.set(useCustomBandWidth);
        mUUID.set(uuid);
        mPreferredEncoderType.set(preferredEncoded);
        mPreferredDecoderType.set(preferredDecoder);
        mIgnoreProximitySensor.set(isIgnoreProximitySensor);
        mAntibandingParam.set(antibandingParam);
        mUseHardwareEncoded_VP8.set(isUseHardwareEncoded_VP8);
        mUseHardwareEncoded_H264.set(isUseHardwareEncoded_H264);
        mUseHardwareDecoded_VP8.set(isUseHardwareDecoded_VP8);
        mUseHardwareDecoded_H264.set(isUseHardwareDecoded_H264);
        mIgnoreNetworkStates.set(preferencesManager.isIgnoreNetworkStates());
        mAllowShowVideo.set(allowShowVideo);
        // Asks the native manager for the bandwidth pair of the Wi-Fi network type. Element 0 goes
        // to input and element 1 to output, so the array must hold at least two values; for
        // example {512, 1024} sets input 512 and output 1024. A null result leaves the previous
        // defaults in place, which are 0 on the first call.
        int[] bandwidth = VCEngine.getManagers().getAppLogic().getJniManager().GetBandwidthPair(NetworkStateHandler.AvailableNetworkType.WIFI.toInt());
        if(bandwidth != null) {
            mDefaultBandwidthInput.set(bandwidth[0]);
            mDefaultBandwidthOutput.set(bandwidth[1]);
        }
    }


    @Override
    public boolean isBlockUnknownSourceCall() {
        return mBlockUnknownSourceCallHolder.get();
    }

    /**
     * Like every setter here, this changes only the cached value; nothing reaches
     * PreferencesManager, and the next update() restores the stored value.
     */
    @Override
    public void setBlockUnknownSourceCall(boolean blockUnknownSourceCall) {
        mBlockUnknownSourceCallHolder.set(blockUnknownSourceCall);
    }

    @Override
    public boolean isBlockUnknownSourceMsg() {
        return mBlockUnknownSourceMsgHolder.get();
    }

    @Override
    public void setBlockUnknownSourceMsg(boolean blockUnknownSourceMsg) {
        mBlockUnknownSourceMsgHolder.set(blockUnknownSourceMsg);
    }

    @Override
    public boolean isUseCameraSetDisplayOrientation() {
        return mUseCameraSetDisplayOrientation.get();
    }

    @Override
    public void setUseCameraSetDisplayOrientation(boolean enable){
        mUseCameraSetDisplayOrientation.set(enable);
    }

    @Override
    public AllowedVideoRecordingType getAllowVideoRecordingType(){
        return mAllowVideoRecording.get();
    }

    @Override
    public void setAllowVideoRecordingType(AllowedVideoRecordingType type){
        mAllowVideoRecording.set(type);
    }

    @Override
    public boolean isSaveReceivedAudio(){
        return mSaveReceivedAudio.get();
    }

    @Override
    public void setSaveReceivedAudio(boolean enable){
        mSaveReceivedAudio.set(enable);
    }

    @Override
    public boolean isSaveMicrophoneAudio(){
        return mSaveMicrophoneAudio.get();
    }

    @Override
    public void setSaveMicrophoneAudio(boolean enable){
        mSaveMicrophoneAudio.set(enable);
    }

    /**
     * The public methods say EchoCancellation while the field and the manager call say
     * EchoCanceller; all carry the same integer mode, passed through without any range check.
     */
    @Override
    public int getEchoCancellationMode() {
        return m_echoCancellerMode.get();
    }

    @Override
    public void setEchoCancellationMode(int mode) {
        m_echoCancellerMode.set(mode);
    }

    @Override
    public Oboe.Api getOboeAPI(){
        return m_OboeApi.get();
    }

    @Override
    public void setOboeAPI(Oboe.Api value){
        m_OboeApi.set(value);
    }

    /**
     * This class does not decide whether the custom pair replaces the defaults; the flag and both
     * bandwidth pairs are kept side by side for callers to choose.
     */
    @Override
    public boolean isCustomBandwidth() {
        return mCustomBandwith.get();
    }

    @Override
    public void setCustomBandwidth(boolean enable) {
        mCustomBandwith.set(enable);
    }

    @Override
    public int getCustomBandwithInput() {
        return mCustomBandwidthInput.get();
    }

    @Override
    public void setCustomBandwithInput(int input) {
        mCustomBandwidthInput.set(input);
    }

    @Override
    public int getCustomBandwithOutput() {
        return mCustomBandwidthOutput.get();
    }

    @Override
    public void setCustomBandwithOutput(int input) {
        mCustomBandwidthOutput.set(input);
    }

    /**
     * Setting a default here lasts only until the next update() in which the native side returns a
     * non-null pair.
     */
    @Override
    public int getDefaultBandwidthInput() {
        return mDefaultBandwidthInput.get();
    }

    @Override
    public void setDefaultBandwidthInput(int input) {
        mDefaultBandwidthInput.set(input);
    }

    @Override
    public int getDafaultBandwidthOutput() {
        return mDefaultBandwidthOutput.get();
    }

    @Override
    public void setDefaultBandwidthOutput(int input) {
        mDefaultBandwidthOutput.set(input);
    }

    @Override
    public String getUUID() {
        return mUUID.get();
    }

    @Override
    public void setUUID(String uuid) {
        mUUID.set(uuid);
    }


    @Override
    public PreferredCoderType getPreferredEncoderType() {
        return mPreferredEncoderType.get();
    }

    @Override
    public void setPreferedEncoderType(PreferredCoderType prefferdEncodedTypeEnumLalue) {
        mPreferredEncoderType.set(prefferdEncodedTypeEnumLalue);
    }

    @Override
    public PreferredCoderType getPreferredDecoderType() {
        return mPreferredDecoderType.get();
    }

    @Override
    public void setPreferedDecoderType(PreferredCoderType prefferdDecoderTypeEnumLalue){
        mPreferredDecoderType.set(prefferdDecoderTypeEnumLalue);
    }

    @Override
    public boolean isIgnoreProximitySensor() {
        return mIgnoreProximitySensor.get();
    }

    @Override
    public void setIgnoreProximitySensor(boolean ignore) {
        this.mIgnoreProximitySensor.set(ignore);
    }

    /**
     * Despite the "is" prefix, this returns a String, "" by default.
     */
    @Override
    public String isUseCardBoard() {
        return mUseCardBoard.get();
    }

    @Override
    public void setUseCardBoard(String isUse) {
        this.mUseCardBoard.set(isUse);
    }

    @Override
    public String getAntibandingParam() {
        return mAntibandingParam.get();
    }

    @Override
    public void setAntibandingParam(String param) {
        this.mAntibandingParam.set(param);
    }

    /**
     * There are four independent flags, one per codec and direction, and nothing in this class
     * links them to the preferred encoder or decoder type.
     */
    @Override
    public boolean isUseHardwareEncoded_VP8(){
        return mUseHardwareEncoded_VP8.get();
    }

    @Override
    public boolean isUseHardwareEncoded_H264(){
        return mUseHardwareEncoded_H264.get();
    }

    @Override
    public boolean isUseHardwareDecoded_VP8(){
        return mUseHardwareDecoded_VP8.get();
    }

    @Override
    public boolean isUseHardwareDecoded_H264(){
        return mUseHardwareDecoded_H264.get();
    }

    @Override
    public void setHardwareEncoded_VP8(boolean isUse) {
        this.mUseHardwareEncoded_VP8.set(isUse);
    }

    @Override
    public void setHardwareEncoded_H264(boolean isUse) {
        this.mUseHardwareEncoded_H264.set(isUse);
    }

    @Override
    public void setUseHardwareDecoded_VP8(boolean isUse) {
        this.mUseHardwareDecoded_VP8.set(isUse);
    }

    @Override
    public void setUseHardwareDecoded_H264(boolean isUse) {
        this.mUseHardwareDecoded_H264.set(isUse);
    }

    @Override
    public boolean isIgnoreNetworkStates() {
        return mIgnoreNetworkStates.get();
    }

    @Override
    public void setIgnoreNetworkStates(boolean isIgnore) {
        this.mIgnoreNetworkStates.set(isIgnore);
    }

    /**
     * Logs the raw value first, so the log may show null. compareAndSet then installs the AUDIO
     * policy string only while the holder is still null, for example before any update() or after
     * the manager returned null. A value another thread set first is kept, because compareAndSet
     * fails once the holder is no longer null.
     */
    @Override
    public String getPreferredCallType() {
        AppLogger.i("PrefHolder", "GetCallType " + mAllowShowVideo.get());
        mAllowShowVideo.compareAndSet(null, CallTypePolicy.AUDIO.toString());
        return mAllowShowVideo.get();
    }

    /**
     * Accepts any string, including null; a null is turned back into the AUDIO default on the next
     * read.
     */
    @Override
    public void setPreferredCallType(String type) {
        AppLogger.i("PrefHolder", "SetCallType " + type);
        this.mAllowShowVideo.set(type);
    }
}
