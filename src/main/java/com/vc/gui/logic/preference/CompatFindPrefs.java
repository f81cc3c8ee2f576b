package com.vc.gui.logic.preference;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

/**
 * Lets callers look up preferences by key in the same way whether they hold a PreferenceScreen or
 * a PreferenceManager. Each getInstance overload wraps its argument in the matching subclass.
 */
public abstract class CompatFindPrefs {

    public abstract Preference findPreference(CharSequence key);

    public static CompatFindPrefs getInstance(PreferenceScreen preferenceSource) {
        return new FindPrefsFromScreen(preferenceSource);
    }

    public static CompatFindPrefs getInstance(PreferenceManager preferenceSource) {
        return new FindPrefsFromManager(preferenceSource);
    }
}
