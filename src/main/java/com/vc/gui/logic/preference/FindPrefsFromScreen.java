/*
 * Answers each key lookup by passing it to the PreferenceScreen given at construction, which
 * searches that screen's preference group.
 */
package com.vc.gui.logic.preference;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

public class FindPrefsFromScreen extends CompatFindPrefs {

    private final PreferenceScreen mPreferenceSource;

    public FindPrefsFromScreen(PreferenceScreen preferenceSource) {
        this.mPreferenceSource = preferenceSource;
    }

    @Override
    public Preference findPreference(CharSequence key) {
        return mPreferenceSource.findPreference(key);
    }
}
