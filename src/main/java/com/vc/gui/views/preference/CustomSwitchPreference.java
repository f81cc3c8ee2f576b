/*
 * Keeps the switch of the bound row and tints it. onBindViewHolder finds the platform switch
 * widget, stores it in preferenceSwitch and calls setTheme, which builds a checked colour list and
 * a default colour list from theme attributes. setTheme reads the stored switch, so it must run
 * only after a bind has found a Switch.
 */
package com.vc.gui.views.preference;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreference;

import com.vc.gui.logic.ThemeChangeListener;
import com.vc.videochat.R;

/**
 * Switch preference whose thumb and track tint follow theme attributes.
 */
public class CustomSwitchPreference extends SwitchPreference implements ThemeChangeListener {
    /**
     * The switch of the latest bind that found one; each such bind replaces it.
     */
    private Switch preferenceSwitch;

    public CustomSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSwitchPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // SwitchPreference layouts use android.R.id.switch_widget for their switch. The instanceof
        // test also rejects a null result.
        View view = holder.findViewById(android.R.id.switch_widget);
        // setTheme needs the switch, so it runs only when the row has one.
        if (view instanceof Switch) {
            preferenceSwitch = (Switch) view;
            setTheme();
        }
    }

    @Override
    public void setTheme() {
        // The empty state set matches everything, so it must stay last.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{},
        };
        // Thumb colours: primary_1 when checked, icon_color otherwise. An unchecked switch matches
        // only the empty set, so it gets icon_color.
        preferenceSwitch.setThumbTintList(new ColorStateList(states, new int[]{
                getColorAttr(R.attr.primary_1),
                getColorAttr(R.attr.icon_color)
        }));
        // The track uses the same two state sets, with disabled as the unchecked colour.
        preferenceSwitch.setTrackTintList(new ColorStateList(states, new int[]{
                getColorAttr(R.attr.primary_1),
                getColorAttr(R.attr.disabled)
        }));
    }
}
