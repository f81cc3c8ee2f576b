/*
 * A TextInputLayout that sets its own hint colors from the app theme each time it lays out, so a
 * theme switch is picked up on the next layout pass. In the dark theme the resting hint uses the
 * secondary text color, and in every other theme it uses the disabled text color. The hint shown
 * while the field is active always uses primary_1.
 */
package com.vc.gui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.vc.app.App;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.videochat.R;

public class ThemedInputLayout extends TextInputLayout implements ThemeChangeListener {
    public ThemedInputLayout(@NonNull Context context) {
        super(context);
    }

    public ThemedInputLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemedInputLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after every layout pass and creates new color lists each time.
        setTheme();
    }

    @Override
    public void setTheme() {
        // Only the enabled state is listed, so a disabled layout matches no entry and gets the
        // list's fallback color.
        int[][] states = new int[][]{
                new int[]{ android.R.attr.state_enabled}};

        int[] colorsDefault;
        // The theme is recognised only by an exact match with the string "THEME_DARK"; any other
        // value gets the light colors.
        if (App.getThemeHelper().getTheme().equals("THEME_DARK")) {
            colorsDefault = new int[]{
                    getColorAttr(R.attr.secondaryTextColor)};
        } else {
            colorsDefault = new int[]{
                    getColorAttr(R.attr.disableTextColor)};
        }

        int[] colorsActivated = new int[]{
                getColorAttr(R.attr.primary_1)};


        setDefaultHintTextColor(new ColorStateList(states, colorsDefault));
        setHintTextColor(new ColorStateList(states, colorsActivated));

    }
}
