/*
 * Mixin for screens that react to theme changes. It reads theme colors from the app's ThemeHelper,
 * choosing user-styled or default palettes. It also keeps the saved theme in step with the
 * system's night mode when the system-theme preference is on, and posts an EventThemeChange on the
 * default EventBus when it changes the saved theme.
 */
package com.vc.gui.logic;

import com.vc.app.App;
import com.vc.data.preference.PreferencesManager;
import com.vc.intent.EventThemeChange;
import com.vc.model.VCEngine;

import de.greenrobot.event.EventBus;

public interface ThemeChangeListener {
    default void setTheme() {
        changeThemeIfNeed();
    }

    /**
     * Returns 0 without a ThemeHelper. Otherwise it uses the user palette when a custom primary
     * color is saved, and the default palette when none is.
     */
    default int getColorAttr(int attrColor) {
        ThemeHelper helper = App.getThemeHelper();

        if (helper == null)
            return 0;

        if (helper.isPrimaryColorSet())
            return helper.getUserColor(attrColor);
        else
            return helper.getDefaultColor(attrColor);
    }

    default int getColorAttrDark(int attrColor) {
        ThemeHelper helper = App.getThemeHelper();

        if (helper == null)
            return 0;

        if (helper.isPrimaryColorSet())
            return helper.getUserColorDark(attrColor);
        else
            return helper.getDefaultColorDark(attrColor);
    }

    /**
     * isDefault forces the default palette; otherwise it follows the same user-or-default choice
     * as getColorAttr(int).
     */
    default int getColorAttr(int attrColor, boolean isDefault) {
        ThemeHelper helper = App.getThemeHelper();

        if (helper == null)
            return 0;

        if (isDefault)
            return helper.getDefaultColor(attrColor);
        else
            return getColorAttr(attrColor);
    }

    /**
     * Does nothing unless the user chose to follow the system theme.
     */
    default void changeThemeIfNeed() {
        PreferencesManager pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());

        if (pm.isSystemTheme()) {
            // The uiMode is masked to the night bits only. A value other than NIGHT_NO or
            // NIGHT_YES, such as undefined, matches no case and changes nothing.
            switch (VCEngine.appInfo().getAppCtx().getResources().getConfiguration().uiMode
                    & android.content.res.Configuration.UI_MODE_NIGHT_MASK) {
                case android.content.res.Configuration.UI_MODE_NIGHT_NO:
                    // The event is posted only when the saved theme actually changes, so repeated
                    // calls in the same mode post nothing.
                    if (!pm.getSavedTheme(false).equals(ThemeHelper.LIGHT)) {
                        pm.setTheme(ThemeHelper.LIGHT);
                        EventBus.getDefault().post(new EventThemeChange());
                    }
                    break;
                case android.content.res.Configuration.UI_MODE_NIGHT_YES:
                    if (!pm.getSavedTheme(false).equals(ThemeHelper.DARK)) {
                        pm.setTheme(ThemeHelper.DARK);
                        EventBus.getDefault().post(new EventThemeChange());
                    }
                    break;
            }
        }
    }
}
