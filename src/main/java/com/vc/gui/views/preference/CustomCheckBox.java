/*
 * Checkbox preference whose box tint follows theme attributes, applied on every bind through
 * setTheme.
 */
package com.vc.gui.views.preference;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.CheckBox;

import androidx.core.widget.CompoundButtonCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

import com.vc.gui.logic.ThemeChangeListener;
import com.vc.videochat.R;

public class CustomCheckBox extends CheckBoxPreference implements ThemeChangeListener {
    private CheckBox preferenceCheckBox;
    public CustomCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckBox(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        preferenceCheckBox = (CheckBox) holder.findViewById(android.R.id.checkbox);
        setTheme();
    }

    @Override
    public void setTheme() {
        // ColorStateList picks the first state set that matches and an empty set matches anything,
        // so the checked entry must come first; a checked box gets primary_1 and every other box
        // gets icon_color.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{}, // any other state
        };

        int[] colors = new int[]{
                getColorAttr(R.attr.primary_1),
                getColorAttr(R.attr.icon_color)
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);
        // preferenceCheckBox is assigned in onBindViewHolder, so the tint goes to the checkbox of
        // the most recently bound row.
        CompoundButtonCompat.setButtonTintList(preferenceCheckBox, colorStateList);
    }
}
