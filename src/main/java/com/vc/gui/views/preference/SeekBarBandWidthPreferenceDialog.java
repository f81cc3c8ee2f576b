/*
 * Dialog with a slider for choosing an input or output bandwidth between 32 and 10240. The
 * direction comes from the arguments in onCreate, the starting value is read from
 * PreferencesManager when the view is built, and on a positive close the chosen value is written
 * back to the matching setting and shown as the preference summary. Touch dragging and D-pad keys
 * both update mCurrentValue and both clamp it to the minimum, even though the bar itself can sit
 * lower. onDialogClosed relies on the PreferencesManager created in onCreateDialogView.
 */
package com.vc.gui.views.preference;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.vc.data.preference.PreferencesManager;
import com.vc.hwlib.DevicePreset;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

public final class SeekBarBandWidthPreferenceDialog extends PreferenceDialogFragmentCompat {

    private static final int DEFAULT_MIN_VALUE = 32;
    /**
     * Also used as the seek bar maximum and shown as the max label.
     */
    public static final int DEFAULT_MAX_VALUE = 10240;

    private static final String ARG_INPUT = "input";

    private SeekBar mSeekBar;
    private TextView mValueText;

    private boolean isInput;

    private int mDefaultValue;

    private int mMinValue;
    private int mMaxValue;
    private int mCurrentValue;
    private PreferencesManager pm;
    private Preference preference;

    /**
     * preference is a plain field. The key and isInput go into the Bundle.
     */
    public static SeekBarBandWidthPreferenceDialog getInstance(
            final String key,
            final boolean isInput, Preference preference) {
        final SeekBarBandWidthPreferenceDialog fragment = new SeekBarBandWidthPreferenceDialog();
        fragment.isInput = isInput;
        final Bundle b = new Bundle(1);
        b.putString(ARG_KEY, key);
        b.putBoolean(ARG_INPUT, isInput);
        fragment.setArguments(b);
        fragment.preference = preference;
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument wins over the field, so the direction survives recreation; the field is
        // only the fallback when the key is absent.
        isInput = getArguments().getBoolean(ARG_INPUT, isInput);
        init();
    }

    private void init() {
        final int defaultValue = getDefaultBandWidthValue(isInput);

        mMinValue = DEFAULT_MIN_VALUE;
        mMaxValue = DEFAULT_MAX_VALUE;
        mDefaultValue = defaultValue;
    }

    /**
     * Default comes from the device preset: KBPS_IN for input, KBPS_OUT for output.
     */
    public static int getDefaultBandWidthValue(final boolean input) {
        final DevicePreset preset = VCEngine.getDevPreset();
        return input ? preset.KBPS_IN : preset.KBPS_OUT;
    }

    protected View onCreateDialogView(final Context context) {
        // Created here and reused in onDialogClosed to save the value.
        pm = new PreferencesManager(requireContext());
        if (isInput) {
            mCurrentValue = pm.getCurrentInputBandwidth();
        } else {
            mCurrentValue = pm.getCurrentOutputBandwidth();
        }

        final LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_slider, null);
        ((TextView) view.findViewById(R.id.min_value)).setText(getMinValueText());
        ((TextView) view.findViewById(R.id.max_value)).setText(getMaxValueText());

        mSeekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        // The bar itself starts at 0. mMinValue is enforced in the key handler and the change
        // listener below.
        mSeekBar.setMax(mMaxValue);
        mSeekBar.setProgress(mCurrentValue);
        mSeekBar.setOnKeyListener((v, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                    && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT ||
                        keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)) {
                // D-pad steps are 128. From the minimum 32, right gives 32 + 128 - 32 = 128, so
                // stepping up from the minimum lands on 128, 256 and so on; from 160, left gives
                // 32, and from 32, left gives -128, clamped to 32.
                final int stepValue = keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT ? 128 : -128;
                final int startDifference = mCurrentValue == mMinValue ? mMinValue : 0;
                final int progress = mCurrentValue + stepValue - startDifference;
                mSeekBar.setProgress(Math.max(progress, mMinValue));
                // setProgress may also fire onProgressChanged, which updates the value and text;
                // reading the bar back keeps mCurrentValue equal to the clamped progress.
                mCurrentValue = mSeekBar.getProgress();
                mValueText.setText(getCurrentValueText());
                return true;
            }
            return false;
        });

        mValueText = (TextView) view.findViewById(R.id.current_value);
        mValueText.setText(getCurrentValueText());
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dragging below 32 leaves the thumb there but reports and saves 32; for example
                // progress 10 gives mCurrentValue 32.
                mCurrentValue = Math.max(progress, mMinValue);
                mValueText.setText(getCurrentValueText());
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

    public String getCurrentValueText() {
        return Integer.toString(mCurrentValue);
    }

    private String getMaxValueText() {
        return Integer.toString(mMaxValue);
    }

    private String getMinValueText() {
        return Integer.toString(mMinValue);
    }

    @Override
    public void onDialogClosed(final boolean b) {
        // Cancel leaves both the summary and the stored bandwidth untouched.
        if (!b) {
            return;
        }

        (preference != null ? preference : getPreference()).setSummary(String.valueOf(mCurrentValue));

        // Saves to the same setting that onCreateDialogView read, input or output.
        if (isInput) {
            pm.setCurrentInputBandwidth(mCurrentValue);
        } else {
            pm.setCurrentOutputBandwidth(mCurrentValue);
        }
    }
}
