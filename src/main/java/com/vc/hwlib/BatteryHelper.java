/*
 * Tracks the latest battery snapshot from battery broadcast intents and switches the native video
 * engine between a low-performance setting and its default bandwidth. update() replaces the
 * snapshot in mState, then combines its health and plug type with a low-battery flag raised by an
 * ACTION_BATTERY_LOW intent. From these it decides whether switchLowPerfomanceMode turns low mode
 * on or off. The lowMode and batteryLow flags are static, so all instances share them. The
 * configure, start and stop hooks do nothing; state changes only through update().
 */
package com.vc.hwlib;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;

import com.vc.interfaces.IBatteryHelper;
import com.vc.interfaces.IPreferenceHolder;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;

import java.util.concurrent.atomic.AtomicReference;

public class BatteryHelper implements IBatteryHelper {
    private static final String TAG = BatteryHelper.class.getSimpleName();
    private static final boolean PRINT_LOG = false;
    /**
     * Holds one immutable snapshot, so getState() readers always see a complete BatteryState; it
     * stays the default healthy, full state until an update() carries extras.
     */
    private final AtomicReference<BatteryState> mState = new AtomicReference<>(BatteryState.DEFAULT_STATE);

    /**
     * Static, so one low-mode flag covers every instance; only switchLowPerfomanceMode sets it,
     * and update() reads it to avoid repeating a switch.
     */
    private static boolean lowMode = false;
    /**
     * Raised by an ACTION_BATTERY_LOW intent and cleared only when update() leaves low mode
     * through the healthy-and-plugged branch.
     */
    private static boolean batteryLow = false;

    public final static class BatteryState {

        public static final BatteryState DEFAULT_STATE = new BatteryState();

        private static final String DEFAULT_TECHNOLOGY = "Li-ion";
        private static final boolean DEFAULT_BATTERY_PRESENT = true;
        private static final int UNKNOWN = -1;
        private static final int DEFAULT_SCALE = 100;
        private static final int DEFAULT_VOLTAGE = 5000;
        private static final int DEFAULT_LEVEL = 100;
        private static final int DEFAULT_TEMPERATURE = 300;

        /**
         * BATTERY_PROPERTY_STATUS returns one of:
         * - BATTERY_STATUS_CHARGING
         * - BATTERY_STATUS_DISCHARGING
         * - BATTERY_STATUS_NOT_CHARGING
         * - BATTERY_STATUS_FULL
         * - BATTERY_STATUS_UNKNOWN
         */
        private final int mStatus;

        /**
         * BATTERY_PROPERTY_HEALTH returns one of:
         * - BATTERY_HEALTH_GOOD
         * - BATTERY_HEALTH_OVERHEAT
         * - BATTERY_HEALTH_DEAD
         * - BATTERY_HEALTH_OVER_VOLTAGE
         * - BATTERY_HEALTH_UNSPECIFIED_FAILURE
         * - BATTERY_HEALTH_COLD
         * - BATTERY_HEALTH_UNKNOWN
         */
        private final int mHealth;

        /**
         * Whether a battery is present
         */
        private final boolean mPresent;

        /**
         * Battery level
         */
        private final int mLevel;

        /**
         * Battery scale
         */
        private final int mScale;

        /**
         * Resource id of the small battery icon
         */
        private final int mIconSmall;

        /**
         * BATTERY_PROPERTY_PLUGGED returns one of:
         * - BATTERY_PLUGGED_AC
         * - BATTERY_PLUGGED_USB
         * - BATTERY_PLUGGED_WIRELESS
         */
        private final int mPlugged;

        /**
         * String describing the battery technology
         */
        private final String mTechnology;

        /**
         * Integer containing the current battery voltage.
         */
        private final int mVoltage;

        /**
         * Integer containing the current battery temperature.
         */
        private final int mTemperature;

        /**
         * Missing integer extras become -1, a missing present flag becomes false
         * (Bundle.getBoolean's default) and a missing technology becomes null.
         */
        public BatteryState(Bundle intent) {
            mHealth = intent.getInt(BatteryManager.EXTRA_HEALTH, UNKNOWN);
            mIconSmall = intent.getInt(BatteryManager.EXTRA_ICON_SMALL, UNKNOWN);
            mLevel = intent.getInt(BatteryManager.EXTRA_LEVEL, UNKNOWN);
            mPlugged = intent.getInt(BatteryManager.EXTRA_PLUGGED, UNKNOWN);
            mPresent = intent.getBoolean(BatteryManager.EXTRA_PRESENT);
            mScale = intent.getInt(BatteryManager.EXTRA_SCALE, UNKNOWN);
            mStatus = intent.getInt(BatteryManager.EXTRA_STATUS, UNKNOWN);
            mTechnology = intent.getString(BatteryManager.EXTRA_TECHNOLOGY);
            mTemperature = intent.getInt(BatteryManager.EXTRA_TEMPERATURE, UNKNOWN);
            mVoltage = intent.getInt(BatteryManager.EXTRA_VOLTAGE, UNKNOWN);
        }

        /**
         * Describes a healthy, full battery on USB power at level 100 of scale 100, so a helper
         * that has seen no intent reports charging and 100 percent.
         */
        public BatteryState() {
            mHealth = BatteryManager.BATTERY_HEALTH_GOOD;
            mIconSmall = UNKNOWN;
            mLevel = DEFAULT_LEVEL;
            mPlugged = BatteryManager.BATTERY_PLUGGED_USB;
            mPresent = DEFAULT_BATTERY_PRESENT;
            mScale = DEFAULT_SCALE;
            mStatus = BatteryManager.BATTERY_STATUS_FULL;
            mTechnology = DEFAULT_TECHNOLOGY;
            mTemperature = DEFAULT_TEMPERATURE;
            mVoltage = DEFAULT_VOLTAGE;
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("BatteryState [");
            builder.append("health=").append(mHealth).append(", ");
            builder.append("iconSmall=").append(mIconSmall).append(", ");
            builder.append("level=").append(mLevel).append(", ");
            builder.append("plugged=").append(mPlugged).append(", ");
            builder.append("present=").append(mPresent).append(", ");
            builder.append("scale=").append(mScale).append(", ");
            builder.append("status=").append(mStatus).append(", ");
            builder.append("technology=").append(mTechnology).append(", ");
            builder.append("temperature=").append(mTemperature).append(", ");
            builder.append("voltage=").append(mVoltage);
            builder.append("]");

            return builder.toString();
        }

        /**
         * A full battery counts as charging too, so the default state returns true.
         */
        public boolean isCharging() {
            return (mStatus == BatteryManager.BATTERY_STATUS_CHARGING
                    || mStatus == BatteryManager.BATTERY_STATUS_FULL);
        }

        /**
         * Battery temperature in degrees Celsius
         */
        public int getTemperature() {
            // The stored value is in tenths of a degree and integer division truncates: 300 gives
            // 30, 255 gives 25, and an unknown -1 gives 0.
            return mTemperature / 10;
        }

        /**
         * Battery percentage
         */
        public int batteryPercentage() {
            // Computed in float and truncated by the cast, e.g. level 45 of scale 50 gives 90; an
            // unknown level of -1 over scale 100 gives -1, and a zero scale gives infinity or NaN,
            // which the cast clamps to Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
            return (int) (100f * mLevel / mScale);
        }

    }

    /**
     * Required by IBatteryHelper, but none of the three lifecycle hooks does any work, so their
     * call order has no effect.
     */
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
    public BatteryState getState() {
        return mState.get();
    }

    @Override
    public void update(final Intent intent) {
        // Without extras the previous snapshot stays in place and the decisions below use it.
        final Bundle intentExtras = intent.getExtras();

        if (intentExtras != null) {
            mState.set(new BatteryState(intentExtras));
        }

        // Only AC and USB count as plugged in here; wireless power or no power leaves charging
        // false.
        boolean charging = getState().mPlugged == BatteryManager.BATTERY_PLUGGED_AC
                || getState().mPlugged == BatteryManager.BATTERY_PLUGGED_USB;
        // Evaluated before this intent's action is applied, so batteryLow here reflects only a low
        // warning raised by an earlier update() call.
        boolean setNomal = getState().mHealth == BatteryManager.BATTERY_HEALTH_GOOD && charging && batteryLow;

        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
            batteryLow = true;
        }

        // Status handling
        if ((getState().mHealth != BatteryManager.BATTERY_HEALTH_GOOD || batteryLow) && !setNomal) {
            // Entered when health is not good or a low warning is pending, unless the
            // healthy-and-plugged case applies; e.g. a low warning while unplugged turns low mode
            // on, and the lowMode check stops a repeated warning from re-sending video settings.
            AppLogger.e(TAG, "!BATTERY_HEALTH_GOOD , ACTION_BATTERY_LOW = " + batteryLow);
            if (!lowMode) {
                switchLowPerfomanceMode(true);
            }
        } else if (setNomal) {
            // Reached when the battery is healthy, on AC or USB, with a warning pending from
            // before this call; plugging in after a warning leaves low mode and clears the flag,
            // but the flag stays set if low mode was already off.
            AppLogger.e(TAG, "BATTERY_HEALTH_GOOD , BATTERY_STATUS_CHARGING");
            if (lowMode) {
                switchLowPerfomanceMode(false);
                batteryLow = false;
            }
        } else if (lowMode) {
            // Covers a healthy battery with no pending warning while low mode is still on, such as
            // health returning to good, so the engine returns to default settings.
            switchLowPerfomanceMode(false);
        }
    }

    @Override
    public boolean isLowMode() {
        return lowMode;
    }

    /**
     * Sets lowMode first, then pushes video parameters through the native manager: on passes a
     * fixed set of numeric limits, off passes zeros except the default input and output bandwidth
     * from the preference holder. Both paths then refresh the network helper's connection info.
     */
    private void switchLowPerfomanceMode(boolean on) {
        if (on) {
            lowMode = true;
            AppLogger.e(TAG, "switchLowPerfomanceMode on");
            VCEngine.getManagers().getAppLogic().getJniManager().SetVideoParams(true, 0, 0, 0, 0, 15, 15, 384, 384, 0, 0, 0, 0);
        } else {
            lowMode = false;
            VCEngine.getManagers().getAppLogic().getJniManager().SetVideoParams(false, 0, 0, 0, 0, 0, 0, getPreferenceHolder().getDefaultBandwidthInput(), getPreferenceHolder().getDafaultBandwidthOutput(), 0, 0, 0, 0);
            AppLogger.e(TAG, "switchLowPerfomanceMode off");
        }
        VCEngine.getManagers().getAppLogic().
                getCheckNetworkHelper().
                refreshConnectionInfo(false);
    }

    @SuppressWarnings("FinalizeDeclaration")
    @Override
    protected void finalize() throws Throwable {
        // Logs collection of this helper only when the engine config is not a store release, then
        // defers to the superclass.
        if (!VCEngine.getConfig().isPlayMarketRelease) {
            AppLogger.i(TAG, "Finalize");
        }
        super.finalize();
    }

    private IPreferenceHolder getPreferenceHolder() {
        return VCEngine.getManagers().getData().getPreferenceHolder();
    }
}
