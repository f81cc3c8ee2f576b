/*
 * Picks and plays the ring sound for a call from the stored ringtone type. Type 0 plays the
 * supplied default app sound through PlaySoundHelper, type 1 plays nothing, and higher types pick
 * a melody from the provider's map and cache it as a Ringtone. Vibration follows the stored mode,
 * but only in the RECEIVE_CALL state. The constructor registers with EventBus, and a
 * RingtoneStorage event marks the cached melody stale; finish unregisters, and release stops both
 * sound and vibration.
 */
package com.vc.hwlib.audio;

import android.media.Ringtone;

import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.CallState;
import com.vc.data.struct.AudioTask;
import com.vc.hwlib.audio.ringtone.impl.AppRingtoneProvider;
import com.vc.hwlib.audio.ringtone.impl.RingtoneVibration;
import com.vc.hwlib.audio.ringtone.interfaces.IRingtoneVibration;
import com.vc.hwlib.audio.ringtone.model.RingtoneStorage;
import com.vc.hwlib.audio.ringtone.util.RingtoneMapper;
import com.vc.model.VCEngine;
import com.vc.utils.LibUtils;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class RingtonePlayer {

    private Ringtone mDefinedRingtoneSound;
    private PlaySoundHelper mPlaySoundHelper;
    private IRingtoneVibration mVibrationManager;
    /**
     * Set around the start and stop calls of either playback path.
     */
    private boolean mIsPlaying;
    /**
     * Volatile because the event handler sets it on the main thread while applySound may read it
     * on another thread.
     */
    private volatile boolean mInvalidateRingtone;

    RingtonePlayer() {
        mIsPlaying = false;
        mPlaySoundHelper = new PlaySoundHelper();
        mVibrationManager = new RingtoneVibration();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Vibration applies only to RECEIVE_CALL, although isIncomingCall also treats
     * RECEIVE_CALL_FAKE and some conferences as incoming when choosing the sound.
     */
    public void play(AudioTask defaultAppSound) {
        applySound(defaultAppSound);

        int vibrationMode = defineVibrationMode();
        if (VCEngine.getManagers().getAppLogic().getConferenceManager().getCallState() == CallState.RECEIVE_CALL) {
            applyVibrationMode(vibrationMode);
        }
    }

    public void release() {
        stopPlaying();
        stopVibration();
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    private void usePlaySoundHelper(AudioTask audioTask) {
        mIsPlaying = true;
        mPlaySoundHelper.play(audioTask);
    }

    private void releasePlaySoundHelperIfPlaying() {
        mPlaySoundHelper.releaseMp();
        mIsPlaying = false;
    }

    private void playRingtone(Ringtone ringtone) {
        mIsPlaying = true;
        ringtone.play();
    }

    private void stopRingtonePlaying(Ringtone ringtone) {
        ringtone.stop();
        mIsPlaying = false;
    }

    private void applySound(AudioTask defaultAppSound) {
        int ringtoneType = defineRingtoneType();
        switch (ringtoneType) {
            case 0: // default app sound
                usePlaySoundHelper(defaultAppSound);
                break;

            case 1: // silent
                break;

            default:
                // The melody is reloaded when none is cached or a storage event has invalidated
                // it.
                if (null == mDefinedRingtoneSound || mInvalidateRingtone) {
                    Map<String, String> ringtoneMap = AppRingtoneProvider.getInstance().provideDefaultMelodies().getValue();
                    if (null != ringtoneMap && !ringtoneMap.isEmpty()) {
                        // melody types start after the default and silent types
                        int index = ringtoneType - 2;
                        Object[] keys = ringtoneMap.keySet().toArray();
                        String key = (String) keys[index];
                        String ringtonePath = ringtoneMap.get(key);
                        // A null path returns without playing and leaves the cached ringtone and
                        // the stale flag unchanged.
                        if (null == ringtonePath) {
                            return;
                        }
                        mDefinedRingtoneSound = RingtoneMapper.map(ringtonePath);
                        mInvalidateRingtone = false;
                    }
                }
                // If the map was null or empty, a ringtone cached earlier still plays even though
                // it was marked stale.
                if (null != mDefinedRingtoneSound) {
                    playRingtone(mDefinedRingtoneSound);
                }
                break;
        }
    }

    private void stopPlaying() {
        // Stops any cached ringtone whichever path played, and always releases the helper.
        if (null != mDefinedRingtoneSound) {
            stopRingtonePlaying(mDefinedRingtoneSound);
        }

        releasePlaySoundHelperIfPlaying();
    }

    private void applyVibrationMode(int mode) {
        // Modes other than the four listed do nothing.
        switch (mode) {
            case RingtoneVibration.VIBRATION_MODE_DEFAULT:
                mVibrationManager.defaultVibration();
                break;

            case RingtoneVibration.VIBRATION_MODE_SHORT:
                mVibrationManager.shortVibration();
                break;

            case RingtoneVibration.VIBRATION_MODE_LONG:
                mVibrationManager.longVibration();
                break;

            case RingtoneVibration.VIBRATION_MODE_ONLY_IF_SILENT:
                mVibrationManager.vibrateOnlyInTheSilentMode();
                break;
        }
    }

    private void stopVibration() {
        mVibrationManager.stopVibrate();
    }

    private int defineVibrationMode() {
        return RingtoneStorage.getInstance().getVibrationMode();
    }

    private int defineRingtoneType() {
        int ringtoneType = RingtoneStorage.getInstance().getRingtoneType();
        // Calls that are not incoming always use type 0, the default app sound.
        return isIncomingCall() ? ringtoneType : 0;
    }

    private boolean isIncomingCall() {
        CallState callState = VCEngine.getManagers().getAppLogic().getConferenceManager().getCallState();
        // && binds tighter than ||, so CONFERENCE counts only when the conference owner is not
        // this user, while both RECEIVE_CALL states count in every case.
        return callState == CallState.RECEIVE_CALL
                || callState == CallState.RECEIVE_CALL_FAKE
                || callState == CallState.CONFERENCE
                && !LibUtils.getInstance().getConferenceOwner().equals(MyProfile.getMyId());
    }

    /**
     * EventBus delivers RingtoneStorage events here on the main thread; removing the sticky event
     * stops it from being delivered again to later registrations.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(RingtoneStorage storageEvent) {
        invalidateRingtone();
        EventBus.getDefault().removeStickyEvent(storageEvent);
    }

    private void invalidateRingtone() {
        mInvalidateRingtone = true;
    }

    /**
     * Needed to end the registration made in the constructor.
     */
    public void finish() {
        EventBus.getDefault().unregister(this);
    }

}
