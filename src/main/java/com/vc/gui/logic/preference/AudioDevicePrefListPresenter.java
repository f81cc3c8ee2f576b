/*
 * Fills an audio-device list preference from a list of device pairs and applies the user's choice
 * to the shared audio manager. Each entry's value is that pair's index in the given list. The
 * change listener keeps the same list and maps the chosen value back to a pair through it. An
 * empty list removes the preference instead.
 */
package com.vc.gui.logic.preference;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceGroup;

import com.vc.hwlib.DeviceInfo;
import com.vc.hwlib.audio.AudioDevicePair;
import com.vc.hwlib.audio.TrueconfAudioManager;
import com.vc.jnilib.data.DeviceConfig;
import com.vc.model.VCEngine;

import java.util.List;

public class AudioDevicePrefListPresenter {

    public static void setAudioPairsPreferenceList(
            final ListPreference audioPref,
            final List<AudioDevicePair> audioDevicePairs) {

        final AudioDevicePair currPair = getAudioManager().GetCurrentAudioPair();

        // With no pairs, the preference is detached from its parent group, if it has one, and no
        // entries or listener are set.
        if (audioDevicePairs.size() == 0) {
            PreferenceGroup parentPref = audioPref.getParent();
            if (parentPref != null) {
                parentPref.removePreference(audioPref);
            }
            return;
        }
        audioPref.setSelectable(true);
        CharSequence[] entryValues = new CharSequence[audioDevicePairs.size()];
        CharSequence[] entries = new CharSequence[audioDevicePairs.size()];
        for (int i = 0; i < audioDevicePairs.size(); i++) {
            AudioDevicePair pair = audioDevicePairs.get(i);
            // Values are list indexes as strings, so three pairs give "0", "1" and "2", which the
            // listener turns back into indexes with Integer.parseInt.
            entryValues[i] = String.valueOf(i);
            entries[i] = pair.toString();
        }

        audioPref.setEntryValues(entryValues);
        audioPref.setEntries(entries);
        // The lookup depends on AudioDevicePair equality. If the active pair is not in the list,
        // indexOf gives -1 and the first entry is shown and selected instead.
        int currIndx = audioDevicePairs.indexOf(currPair);
        if (currIndx == -1) {
            currIndx = 0;
        }
        final String value = entryValues[currIndx].toString();
        audioPref.setSummary(entries[currIndx]);
        audioPref.setValue(value);


        audioPref.setOnPreferenceChangeListener((preference, newValue) -> {
            // Compares against the pair the audio manager is currently using.
            AudioDevicePair newPair = newValue instanceof String ? audioDevicePairs.get(Integer.parseInt((String) newValue)) : null;
            // A pair is applied only if it differs from the one now active, and the user is
            // recorded as the cause; picking the active pair does nothing.
            if (newPair != null && !newPair.equals(getAudioManager().GetCurrentAudioPair())) {
                getAudioManager().SetAudioPair(newPair, DeviceConfig.DeviceChangingCause.USER);
                // Because && binds tighter than ||, the echo test runs on any Minrray device, but
                // on a WeDo HDX2 only while the conference manager is idle.
                if (DeviceInfo.isMinrray() ||
                        DeviceInfo.isWeDoHDX2() && VCEngine.getManagers().getAppLogic().getConferenceManager().isIdle()) {
                    getAudioManager().RunEchoTest();
                }
            }
            // Returning true lets the preference store the new value even when no pair was
            // changed.
            return true;
        });
    }

    private static TrueconfAudioManager getAudioManager() {
        return TrueconfAudioManager.Instance();
    }
}
