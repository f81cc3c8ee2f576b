/*
 * Answers each key lookup by passing it to the PreferenceManager given at construction;
 * CompatFindPrefs.getInstance returns this class when given a manager.
 */
package com.vc.gui.logic.preference;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

public class FindPrefsFromManager extends CompatFindPrefs {

    private final PreferenceManager mPreferenceSource;

    public FindPrefsFromManager(PreferenceManager preferenceSource) {
        this.mPreferenceSource = preferenceSource;
    }

    @Override
    public Preference findPreference(CharSequence key) {
        return mPreferenceSource.findPreference(key);
    }
}
