/*
 * Reads the colors of a fixed attribute list from the light and dark app themes once, storing each
 * as an alpha and HSV pair keyed by attribute id, and fills the base class's palette maps from
 * them. update() chooses the light or dark set by the saved theme. It also builds user palettes in
 * which the saved primary color and a darker copy replace primary_1 and primary_2. The constructor
 * reads both themes before the first update(). On each theme change event, the maps are rebuilt
 * from the stored sets and the current preferences.
 */
package com.vc.videochat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.Pair;

import com.vc.data.preference.PreferencesManager;
import com.vc.gui.logic.ThemeHelper;
import com.vc.intent.EventThemeChange;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Palettes read from the light and dark app themes. The default palette is the one of the saved
 * theme; the user palette is the default one with the chosen primary color. Both are rebuilt on
 * EventThemeChange.
 */
public class AppThemeHelper extends ThemeHelper {

    /**
     * The order here does not matter, because readTheme sorts a copy.
     */
    private static final int[] ATTRS = {
            R.attr.accent_1, R.attr.accent_2, R.attr.background_1, R.attr.background_chat,
            R.attr.background_header, R.attr.chatCloudMe, R.attr.chatCloudYou, R.attr.chatMsgTextColor,
            R.attr.disableTextColor, R.attr.disabled, R.attr.disabledIcon, R.attr.icon_color,
            R.attr.primaryTextColor, R.attr.primary_1, R.attr.primary_2, R.attr.secondary,
            R.attr.secondaryTextColor};

    /**
     * Darkening of the primary color for primary_2.
     */
    private static final float PRIMARY_2_VALUE = 0.8f;

    /**
     * Light theme colors, filled once in the constructor. The dark set lives in the base class's
     * defaultHSVThemeColorsDark.
     */
    private final HashMap<Integer, Pair<Integer, float[]>> mLightColors = new HashMap<>();

    public AppThemeHelper(Context context) {
        // Must be set before update(), which reads the theme and the primary color through pm.
        pm = new PreferencesManager(context);
        readTheme(context, R.style.AppTheme, mLightColors);
        readTheme(context, R.style.AppTheme_Dark, defaultHSVThemeColorsDark);
        update();
        // Registration comes last, so no event can trigger update() before both sets are read.
        EventBus.getDefault().register(this);
    }

    /**
     * obtainStyledAttributes needs the attributes in ascending order.
     */
    private static void readTheme(Context context, int style, Map<Integer, Pair<Integer, float[]>> colors) {
        // The copy is sorted so ATTRS stays intact. Indices of the TypedArray then follow the
        // sorted copy, which is why attrs[i] is the key.
        int[] attrs = ATTRS.clone();
        Arrays.sort(attrs);
        TypedArray a = context.obtainStyledAttributes(style, attrs);
        for (int i = 0; i < attrs.length; i++) {
            // An attribute the style does not define reads as 0, which gives alpha 0 and an
            // all-zero HSV.
            colors.put(attrs[i], toHsv(a.getColor(i, 0)));
        }
        a.recycle();
    }

    private static Pair<Integer, float[]> toHsv(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Alpha is kept separately because HSV has no alpha channel.
        return new Pair<>(Color.alpha(color), hsv);
    }

    private void update() {
        defaultHSVThemeColors.clear();
        // The base class maps are cleared and refilled rather than replaced.
        defaultHSVThemeColors.putAll(DARK.equals(getTheme()) ? defaultHSVThemeColorsDark : mLightColors);
        userHSVStyledThemeColors.clear();
        userHSVStyledThemeColors.putAll(withUserPrimary(defaultHSVThemeColors));
        userHSVStyledThemeColorsDark.clear();
        userHSVStyledThemeColorsDark.putAll(withUserPrimary(defaultHSVThemeColorsDark));
    }

    private Map<Integer, Pair<Integer, float[]>> withUserPrimary(Map<Integer, Pair<Integer, float[]>> colors) {
        // Works on a copy, so the stored light and dark sets never change.
        Map<Integer, Pair<Integer, float[]>> result = new HashMap<>(colors);
        Pair<Integer, float[]> primary = toHsv(pm.getPrimaryColor());
        float[] primary2 = primary.second.clone();
        // Only the value component is scaled. For example, V = 0.9 becomes 0.72, while hue,
        // saturation and alpha stay the same.
        primary2[2] *= PRIMARY_2_VALUE;
        result.put(R.attr.primary_1, primary);
        result.put(R.attr.primary_2, new Pair<>(primary.first, primary2));
        return result;
    }

    /**
     * HSV of the user palette of the given theme style (R.style.AppTheme or R.style.AppTheme_Dark).
     */
    @Override
    public Map<Integer, float[]> getCustomColorsMap(int theme) {
        Map<Integer, float[]> result = new HashMap<>();
        // Any style other than AppTheme_Dark gets the light set. The alpha half of each pair is
        // dropped.
        for (Map.Entry<Integer, Pair<Integer, float[]>> e : withUserPrimary(
                theme == R.style.AppTheme_Dark ? defaultHSVThemeColorsDark : mLightColors).entrySet()) {
            result.put(e.getKey(), e.getValue().second);
        }
        return result;
    }

    public void onEventMainThread(EventThemeChange event) {
        update();
    }
}
