/*
 * Wraps the device's default proximity sensor and turns each reading into a near/far flag for one
 * listener. The constructor looks up the sensor through the application context held by VCEngine.
 * registerListener stores the callback and subscribes at UI rate, and unregisterListener drops the
 * callback and unsubscribes. A static flag, shared by every instance, turns true on the first
 * reading after subscribing and false on unregister, so other code can tell whether the sensor has
 * actually delivered data.
 */
package com.vc.hwlib.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.vc.model.VCEngine;
import com.vc.utils.convertvalues.DateTimeHelper;
import com.vc.utils.log.AppLogger;

public class ProximitySensor implements SensorEventListener {
    private final static String TAG = ProximitySensor.class.getSimpleName();

    public interface OnSensorTriggeredListener {
        void onSensorTriggered(boolean isNearby);
    }

    private SensorManager mSensorManager;
    private Sensor mProximity;
    private OnSensorTriggeredListener mSensorListener;

    /**
     * Static, so it is shared by all instances: any instance's reading sets it, and any instance's
     * unregisterListener clears it.
     */
    private static boolean isProximitySensorEnabled;

    public ProximitySensor() {
        mSensorManager = (SensorManager) VCEngine.appInfo().getAppCtx().getSystemService(Context.SENSOR_SERVICE);
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        AppLogger.i(TAG, "Accuracy changed: " + accuracy);
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];
        float maxRange = mProximity.getMaximumRange();

        AppLogger.i(TAG, "distance = " + distance + " timestamp = " + DateTimeHelper.getTimeStringWithMilis(event.timestamp / 1000) + " getMaximumRange="+maxRange);
        isProximitySensorEnabled = true;
        // Anything closer than the sensor's maximum range counts as "near"
        if (mSensorListener != null) {
            // Example: with a maximum range of 5.0, a reading of 0.0 reports true and a reading of
            // 5.0 reports false.
            mSensorListener.onSensorTriggered(distance < maxRange);
        }
    }

    public void registerListener(OnSensorTriggeredListener listener) {
        this.mSensorListener = listener;
        // The listener is stored before subscribing, so the first event already finds it.
        mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_UI);
    }

    public void unregisterListener() {
        // The listener is cleared before unsubscribing, so an event that arrives in between
        // reaches no callback.
        mSensorListener = null;
        mSensorManager.unregisterListener(this);
        isProximitySensorEnabled = false;
    }

    public static boolean isProximitySensorEnabled() {
        return isProximitySensorEnabled;
    }

}
