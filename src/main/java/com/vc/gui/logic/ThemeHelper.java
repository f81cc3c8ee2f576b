/*
 * Base for theme palettes that turn stored HSV colors into ARGB colors. There are four maps,
 * default and user-styled each in light and dark form, and subclasses fill them and assign pm.
 * Theme and primary-color state come from PreferencesManager.
 */
package com.vc.gui.logic;

import android.graphics.Color;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import com.vc.data.preference.PreferencesManager;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

import java.util.HashMap;
import java.util.Map;

public abstract class ThemeHelper {

    protected PreferencesManager pm;

    /**
     * Maps a color attribute id to a pair of alpha (first) and HSV components (second), as passed
     * to Color.HSVToColor.
     */
    protected final HashMap<Integer, Pair<Integer, float[]>> defaultHSVThemeColors = new HashMap<>();
    protected final HashMap<Integer, Pair<Integer, float[]>> defaultHSVThemeColorsDark = new HashMap<>();
    protected final HashMap<Integer, Pair<Integer, float[]>> userHSVStyledThemeColorsDark = new HashMap<>();
    protected final HashMap<Integer, Pair<Integer, float[]>> userHSVStyledThemeColors = new HashMap<>();

    public static final String LIGHT = "THEME_LIGHT";
    public static final String DARK = "THEME_DARK";
    public static final String SYSTEM = "THEME_SYSTEM";

    /**
     * The attribute must be present in the map; a missing key gives null, and reading first from
     * it throws NullPointerException.
     */
    public int getDefaultColor(int name) {
        return Color.HSVToColor(defaultHSVThemeColors.get(name).first, defaultHSVThemeColors.get(name).second);
    }

    public int getUserColor(int name) {
        return Color.HSVToColor(userHSVStyledThemeColors.get(name).first, userHSVStyledThemeColors.get(name).second);
    }

    public int getDefaultColorDark(int attr) {
        return Color.HSVToColor(defaultHSVThemeColorsDark.get(attr).first, defaultHSVThemeColorsDark.get(attr).second);
    }

    public int getUserColorDark(int attr) {
        return Color.HSVToColor(userHSVStyledThemeColorsDark.get(attr).first, userHSVStyledThemeColorsDark.get(attr).second);
    }

    public abstract Map<Integer, float[]> getCustomColorsMap(int theme);

    /**
     * Requires pm to be assigned by the subclass before the first call.
     */
    public String getTheme() {
        return pm.getSavedTheme(true);
    }

    /**
     * True when the saved primary color differs from the app's R.color.Primary resource, that is,
     * when the user picked a color of their own.
     */
    public boolean isPrimaryColorSet() {
        return pm.getPrimaryColor() != ContextCompat.getColor(VCEngine.appInfo().getAppCtx(), R.color.Primary);
    }
}
