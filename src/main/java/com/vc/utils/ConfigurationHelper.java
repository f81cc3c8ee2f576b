package com.vc.utils;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.vc.data.preference.PreferencesManager;
import com.vc.hwlib.DeviceInfo;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;

import java.util.Locale;

public class ConfigurationHelper {

    private static final String LANGUAGE = "language:";
    private static final String COUNTRY = "country:";
    private static final String MCC = "mcc:";
    private static final String MNC = "mnc:";
    private static final String FONT_SCALE = "font scale:";
    private static final char SPACE = ' ';
    private static boolean isAndroidTv;
    private static boolean isFirstAndroidTvCheck = true;

    public static String getConfigurationInfo(Context ctx) {

        // Example result: language:en country:US mcc:310 mnc:260 font scale:1.0
        Configuration config = ctx.getResources().getConfiguration();
        Locale locale = config.locale;
        return LANGUAGE + locale.getLanguage() + SPACE + COUNTRY + locale.getCountry() + SPACE + MCC + config.mcc + SPACE + MNC + config.mnc + SPACE + FONT_SCALE + config.fontScale;

    }

    /**
     *  Get the brightness on a scale from 0..255
     */
    public static float getScreenBrightness(Activity activity) {
        float brightness = 0; //value default
        try {
            // Falls back to 0 when the setting cannot be found.
            brightness = Settings.System.getInt(activity.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            AppLogger.printStackTraceI(e);
        }
        return brightness;
    }

    public static float getScreenBrightnessChange(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // This is the window override, not the system setting. The platform default of -1 means no
        // override is applied.
        return lp.screenBrightness;
    }

    public static boolean isTablet(Context ctx) {
        // The masked size class is compared numerically, so both LARGE and XLARGE screens count as
        // tablets.
        return (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean checkIsTabletExcludingTV(Context ctx) {
        return !isTV(ctx) && DeviceInfo.isTabletDevice();
    }

    public static boolean isRTLLayoutDirection() {
        Configuration config = VCEngine.appInfo().getAppCtx().getResources().getConfiguration();
        return config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Allows optimize call for UI elements based on detection if current device is android tv device
     * @return true if device is android tv
     */
    public static boolean isAndroidTvMode(Context context) {

        // Detection runs once. Later calls return the cached value, which is shared with the
        // no-argument overload and with forceAndroidTvMode.
        if (isFirstAndroidTvCheck) {
            isAndroidTv = isTV(context);
            isFirstAndroidTvCheck = false;
        }

        return isAndroidTv;
    }

    /**
     * Allows optimize call for UI elements based on detection if current device is android tv device
     * @return true if device is android tv
     */
    public static boolean isAndroidTvMode() {

        if (isFirstAndroidTvCheck) {
            isAndroidTv = isTV(com.vc.model.VCEngine.appInfo().getAppCtx());
            isFirstAndroidTvCheck = false;
        }

        return isAndroidTv;
    }

    /**
     * get info about generic android tv device
     *
     * @param context context used to query the UI mode
     * @return true if device is in TV mode
     */
    public static boolean isTV(Context context) {

        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);

        // A TV-mode dev preset skips detection and returns true without asking UiModeManager. If
        // the default app theme is set, it is switched off as a side effect.
        boolean isForced = VCEngine.getDevPreset().USE_TV_MODE;
        if (isForced) {
            if (isForced == PreferencesManager.isDefaultAppTheme()) {
                PreferencesManager.changeAppTheme(!isForced );
            }
            return isForced;
        }

        // Reports TV only on API 21 and later, and only when the current UI mode type is
        // television.
        return Build.VERSION.SDK_INT >= 21 && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Overrides the cached value and marks detection as done, so later isAndroidTvMode calls never
     * query isTV.
     */
    public static void forceAndroidTvMode(boolean b) {
        isAndroidTv = b;
        isFirstAndroidTvCheck = false;
    }


}
