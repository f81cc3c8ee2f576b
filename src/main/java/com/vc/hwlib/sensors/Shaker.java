/*
 * Detects shaking from accelerometer readings and reports its start, a sustained shake and its end
 * through two uptime timestamps. Each reading's squared magnitude is compared with a squared
 * threshold, which avoids a square root. A strong reading starts a shake, or reports it as
 * sustained once it has lasted longer than the timeout. A weak reading ends the shake once no
 * strong reading has come for longer than the gap. The listener callbacks run on whatever thread
 * delivers sensor events.
 */
package com.vc.hwlib.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

public class Shaker implements SensorEventListener {

    // Default shake threshold, in multiples of earth gravity.
    public static final double DEFAULT_SHAKE_THRESHOLD = 1.5;
    // Defines the minimum pause between two shakes if the shaking is stopped in the meantime.
    // Default is 1000 ms
    public static final int DEFAULT_SHAKE_GAP = 1000;
    // Defines the minimal duration the shaking must be performed. Any shorter duration
    // and the shake will not be treated as a valid shake. Default is 500ms
    public static final int DEFAULT_SHAKE_TIMEOUT = 500;

    public interface OnShakeListener {
        void shaking();

        void shakingStarted();
        void shakingStopped();

    }

    private SensorManager mSensorManager = null;
    /**
     * Zero means no shake is in progress; otherwise this is the uptime of the latest strong
     * reading.
     */
    private long mLastShakeTimestamp = 0;
    /**
     * Uptime when the current shake began. It is reset to 0 after shaking() fires, so shaking()
     * fires at most once per shake.
     */
    private long mStartShakeTimestamp = 0;
    private double mThreshold = 1;
    private long mGap = 0;
    private long mShakeTimeout = DEFAULT_SHAKE_TIMEOUT;
    private OnShakeListener mOnShakeListener = null;

    public void register(OnShakeListener l) {
    }

    public void unregister() {
    }

    public Shaker(Context context) {
        this(context, DEFAULT_SHAKE_THRESHOLD, DEFAULT_SHAKE_GAP, DEFAULT_SHAKE_TIMEOUT);
    }

    public Shaker(Context context, double threshold, long gap, long timeout) {
        // The threshold is squared and scaled by g squared to match the sum of squared components.
        // Example: the default 1.5 gives 2.25 × 9.80665² ≈ 216.4, which is a magnitude of about
        // 14.7 m/s².
        mThreshold = threshold * threshold;
        mThreshold = mThreshold * SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH;
        mGap = gap;
        mShakeTimeout = timeout;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    private void onStrongReading() {
        long now = SystemClock.uptimeMillis();
        // The first strong reading after an idle period starts a shake and records both
        // timestamps.
        if (mLastShakeTimestamp == 0) {
            mLastShakeTimestamp = now;
            mStartShakeTimestamp = now;
            if (mOnShakeListener != null) {
                mOnShakeListener.shakingStarted();
            }
        } else {
            mLastShakeTimestamp = now;
            // Example with a 500 ms timeout: a shake starts at t=1000, a strong reading at 1400
            // does nothing, and one at 1600 fires shaking() and zeroes the start. It can fire
            // again only after shakingStopped has reset the last timestamp.
            if (mStartShakeTimestamp > 0 && (now - mStartShakeTimestamp > mShakeTimeout)) {
                if (mOnShakeListener != null) {
                    mOnShakeListener.shaking();
                }
                mStartShakeTimestamp = 0;
            }
        }
    }

    private void onWeakReading() {
        long now = SystemClock.uptimeMillis();
        // Example with a 1000 ms gap: the last strong reading is at 5000, a weak reading at 5800
        // does nothing, and one at 6100 stops the shake. The stop is only noticed when a weak
        // reading arrives.
        if ((mLastShakeTimestamp > 0)
                && (now - mLastShakeTimestamp > mGap)) {
            mLastShakeTimestamp = 0;
            if (mOnShakeListener != null) {
                mOnShakeListener.shakingStopped();
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // At rest the sum is about g² ≈ 96.2, below the default threshold, so a device lying
            // still counts as weak.
            double force = event.values[0] * event.values[0];
            force += event.values[1] * event.values[1];
            force += event.values[2] * event.values[2];
            if (mThreshold < force) {
                onStrongReading();
            } else {
                onWeakReading();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
