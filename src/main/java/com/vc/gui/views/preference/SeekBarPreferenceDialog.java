/*
 * Edits the stored echo tune offset with a slider and saves it only when the dialog is confirmed.
 * getInstance stores the key and signed in the arguments; onCreateDialogView reads the saved
 * offset, clamps it into range and shows it on the bar, whose listener keeps mCurrentValue
 * current; onDialogClosed writes that value. pm is created in onCreateDialogView, so
 * onDialogClosed relies on that call having run first.
 */
package com.vc.gui.views.preference;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.vc.data.preference.PreferencesManager;
import com.vc.videochat.R;

/**
 * Dialog that edits the echo tune offset in milliseconds with a slider. With signed set, the range
 * runs from -MAX_VALUE to MAX_VALUE; otherwise from 0 to MAX_VALUE.
 */
public final class SeekBarPreferenceDialog extends PreferenceDialogFragmentCompat {

    public static final int MAX_VALUE = 1500;

    private static final String ARG_SIGNED = "signed";

    private SeekBar mSeekBar;
    private TextView mValueText;

    private boolean mSigned;
    private int mMinValue;
    private int mCurrentValue;
    private PreferencesManager pm;
    private Preference preference;

    /**
     * preference is a plain field. The key and signed go into the Bundle.
     */
    public static SeekBarPreferenceDialog getInstance(final String key, final boolean signed, Preference preference) {
        final SeekBarPreferenceDialog fragment = new SeekBarPreferenceDialog();
        fragment.mSigned = signed;
        final Bundle b = new Bundle(1);
        b.putString(ARG_KEY, key);
        b.putBoolean(ARG_SIGNED, signed);
        fragment.setArguments(b);
        fragment.preference = preference;
        return fragment;
    }

    @Override
    protected View onCreateDialogView(final Context context) {
        pm = new PreferencesManager(requireContext());
        // The Bundle value wins; the field set by getInstance is used only when the argument is
        // absent.
        mSigned = getArguments().getBoolean(ARG_SIGNED, mSigned);
        mMinValue = mSigned ? -MAX_VALUE : 0;
        // Clamps the stored offset into range: signed with 2000 stored gives 1500, unsigned with
        // -200 stored gives 0.
        mCurrentValue = Math.max(mMinValue, Math.min(MAX_VALUE, pm.getEchoTune()));

        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_slider, null);
        ((TextView) view.findViewById(R.id.min_value)).setText(Integer.toString(mMinValue));
        ((TextView) view.findViewById(R.id.max_value)).setText(Integer.toString(MAX_VALUE));
        mValueText = view.findViewById(R.id.current_value);
        mValueText.setText(Integer.toString(mCurrentValue));

        // The bar starts at 0, so its progress is the value less the minimum.
        mSeekBar = view.findViewById(R.id.seek_bar);
        mSeekBar.setMax(MAX_VALUE - mMinValue);
        mSeekBar.setProgress(mCurrentValue - mMinValue);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress back to the offset: signed, progress 0 gives -1500 and progress
                // 3000 gives 1500.
                mCurrentValue = progress + mMinValue;
                mValueText.setText(Integer.toString(mCurrentValue));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return view;
    }

    @Override
    public void onDialogClosed(final boolean positiveResult) {
        // A cancelled dialog leaves both the summary and the stored offset unchanged.
        if (!positiveResult) {
            return;
        }
        (preference != null ? preference : getPreference()).setSummary(String.valueOf(mCurrentValue));
        // The summary goes to the preference passed to getInstance, or to the dialog's own
        // preference when none was passed.
        pm.setEchoTune(mCurrentValue);
    }
}
