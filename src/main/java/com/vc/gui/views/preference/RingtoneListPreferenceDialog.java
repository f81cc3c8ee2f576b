/*
 * Single-choice dialog for a RingtoneListPreference whose values are list indexes stored as
 * strings. Picking an item previews it: indexes 0 and 1 play nothing, and higher indexes play a
 * sound taken from the ringtone map. OK writes the chosen index into the preference and then calls
 * its change listener. The preview sound lives in a static field, so the static stopPlaying can
 * stop it from anywhere, and dismissing the dialog stops it as well.
 */
package com.vc.gui.views.preference;

import android.content.DialogInterface;
import android.media.Ringtone;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreferenceDialogFragmentCompat;

import com.vc.hwlib.audio.ringtone.util.RingtoneMapper;

import java.util.Map;

public class RingtoneListPreferenceDialog extends ListPreferenceDialogFragmentCompat {

    /**
     * Static so a preview started by one dialog can be stopped through stopPlaying without a
     * reference to that dialog.
     */
    private static Ringtone mDefinedRingtoneSound;
    private RingtoneListPreference preference;
    private String selected = "0";
    private String key;
    private Map<String, String> ringtoneMap;

    /**
     * The preference, key and map are plain fields, not saved in the arguments, so after
     * recreation they are null; the preference is recovered through getPreference and the map only
     * through setRingtoneMap.
     */
    public static RingtoneListPreferenceDialog getInstance(
            final String key,
            final RingtoneListPreference preference,
            final Map<String, String> ringtones) {
        final RingtoneListPreferenceDialog fragment = new RingtoneListPreferenceDialog();
        fragment.key = key;
        fragment.preference = preference;
        fragment.ringtoneMap = ringtones;
        final Bundle b = new Bundle(1);
        b.putString(ARG_KEY, preference.getKey());
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        if (preference == null) {
            preference = (RingtoneListPreference) getPreference();
        }
        // A missing value falls back to index 0; the value must parse as an integer for the
        // checked item below.
        selected = preference.getValue();
        if (selected == null) {
            selected = "0";
        }
        builder.setPositiveButton("OK", (final DialogInterface dialog, final int which) -> {

            preference.setValue(selected);
            // The value is set before the change listener runs, so the listener's return value
            // does not decide whether it is saved.
            preference.callChangeListener(preference.getValue());
        });

        builder.setSingleChoiceItems(preference.getEntries(), Integer.valueOf(selected),
                (final DialogInterface dialog, final int which) -> {
                    selected = String.valueOf(which);
                    play(Integer.parseInt(selected));
                });
    }

    public static void stopPlaying() {
        if (mDefinedRingtoneSound != null) {
            if (mDefinedRingtoneSound.isPlaying()) {
                mDefinedRingtoneSound.stop();
            }
        }
    }

    private void play(final int ringtoneType) {
        stopPlaying();

        switch (ringtoneType) {
            case 0:
            case 1:
                break;
            default:
                if (null != ringtoneMap && !ringtoneMap.isEmpty()) {
                    // custom ringtones follow the two built-in entries
                    final int index = ringtoneType - 2;
                    // Keys are taken in the map's iteration order, so which entry an index reaches
                    // depends on the map type; for example list index 4 becomes offset 2, the
                    // third key.
                    final Object[] keys = ringtoneMap.keySet().toArray();

                    final String key = (String) keys[index];

                    final String ringtonePath = ringtoneMap.get(key);
                    if (null == ringtonePath) {
                        return;
                    }
                    // The mapped ringtone replaces the static preview, which stopPlaying above has
                    // already stopped.
                    mDefinedRingtoneSound = RingtoneMapper.map(ringtonePath);
                    mDefinedRingtoneSound.play();
                }
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        stopPlaying();
    }

    public void setRingtoneMap(final Map<String, String> ringtoneMap) {
        this.ringtoneMap = ringtoneMap;
    }
}
