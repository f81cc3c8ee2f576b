/*
 * One process-wide instance holds four int settings. Each setter stores its value and then posts
 * the instance itself, so subscribers read all four fields through the getters, and one
 * registering later still receives the last state. A setter posts even when the value is
 * unchanged.
 */
package com.vc.hwlib.audio.ringtone.model;

import de.greenrobot.event.EventBus;

/**
 * The chosen ringtone, notification sound and vibration modes. Every change is posted as a sticky
 * event (this object), so players rebuild their sound.
 */
public class RingtoneStorage {

    /**
     * Created when the class loads, so getInstance needs no lock.
     */
    private static final RingtoneStorage INSTANCE = new RingtoneStorage();

    /**
     * volatile makes each write visible to readers on other threads. Two setter calls are not
     * atomic together; each posts on its own.
     */
    private volatile int mRingtoneType;
    private volatile int mVibrationMode;
    private volatile int mNotificationSound;
    private volatile int mNotificationVibrationMode;

    private RingtoneStorage() {
    }

    public static RingtoneStorage getInstance() {
        return INSTANCE;
    }

    public int getRingtoneType() {
        return mRingtoneType;
    }

    public void setRingtoneType(int ringtoneType) {
        mRingtoneType = ringtoneType;
        notifyChanged();
    }

    public int getVibrationMode() {
        return mVibrationMode;
    }

    public void setVibrationMode(int vibrationMode) {
        mVibrationMode = vibrationMode;
        notifyChanged();
    }

    public int getNotificationSoundType() {
        return mNotificationSound;
    }

    public void setNotificationSound(int notificationSound) {
        mNotificationSound = notificationSound;
        notifyChanged();
    }

    public int getNotificationVibrationMode() {
        return mNotificationVibrationMode;
    }

    public void setNotificationVibrationMode(int notificationVibrationMode) {
        mNotificationVibrationMode = notificationVibrationMode;
        notifyChanged();
    }

    private void notifyChanged() {
        // A sticky post replaces the earlier sticky event of the same class, so only the latest
        // state is kept.
        EventBus.getDefault().postSticky(this);
    }
}
