/*
 * Recolors the children of a StateListDrawable by state. Pressed or focused states get the
 * selected color, the enabled-false state gets the disabled color, and the default (empty) state
 * gets the base color. The constructors mutate the drawable and collect each state set with its
 * child drawable. They store the colors and, when the selected color equals the base color, shift
 * its brightness so the press still shows. applyColors must then be called to set a SRC_IN color
 * filter on each child. getPressedColor applies the same brightness shift to any single color.
 */
package com.vc.gui.logic;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import com.vc.app.App;

import java.util.HashMap;
import java.util.Map;

public class StateDrawablesHelper {
    /**
     * The four-argument form also takes a color for disabled states; the three-argument form
     * leaves colorDisabled at 0, so disabled states are not given a disabled color.
     */
    public StateDrawablesHelper(StateListDrawable drawable, int color, int colorSelected, int colorDisabled) {

        drawable.mutate();  // Make sure that the state drawable has it's own constant state
        // The cast holds for StateListDrawable, whose constant state is a DrawableContainerState,
        // and it gives access to the child drawables by index.
        DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) drawable.getConstantState();
        Drawable[] children = drawableContainerState.getChildren();
        int statesCount = drawable.getStateCount();

        for (int stateIndex = 0; stateIndex < statesCount; stateIndex++) {
            int[] state = drawable.getStateSet(stateIndex);
            // The state index is checked against the child array bound and null children are
            // skipped, so only states with a real drawable are recolored.
            if (stateIndex < children.length && children[stateIndex] != null)
                stateDrawableMap.put(state, children[stateIndex]);
        }

        this.colorSelected = colorSelected;
        this.color = color;
        this.colorDisabled = colorDisabled;

        // Runs after both colors are set, because it compares colorSelected with color.
        setSelectedColor();
    }

    public StateDrawablesHelper(StateListDrawable drawable, int color, int colorSelected) {
        drawable.mutate();  // Make sure that the state drawable has it's own constant state
        DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) drawable.getConstantState();
        Drawable[] children = drawableContainerState.getChildren();
        int statesCount = drawable.getStateCount();

        for (int stateIndex = 0; stateIndex < statesCount; stateIndex++) {
            int[] state = drawable.getStateSet(stateIndex);
            if (stateIndex < children.length && children[stateIndex] != null)
                stateDrawableMap.put(state, children[stateIndex]);
        }

        this.colorSelected = colorSelected;
        this.color = color;

        setSelectedColor();
    }

    /**
     * Keys are int arrays, which hash by identity. Entries are found only through the same array
     * objects, as applyColors does by iterating keySet.
     */
    private Map<int[], Drawable> stateDrawableMap = new HashMap<>();
    private int color;
    private int colorSelected;
    private int colorDisabled;

    private static final float BRIGHTNESS_DELTA = 0.1f;

    /* Change a little brightness if colorSelected is equal to color */
    private void setSelectedColor() {

        // Only adjusts when the two colors are identical. Without a ThemeHelper, colorSelected is
        // left unchanged.
        if (colorSelected == color) {
            ThemeHelper helper = App.getThemeHelper();
            if (helper == null)
                return;
            float[] colorSelectedHSV = new float[3];
            Color.colorToHSV(colorSelected, colorSelectedHSV);

            // The dark theme brightens and the light theme darkens by 0.1 of HSV value, clamped to
            // 0 to 1. For example, a value of 0.95 becomes 1.0 in the dark theme, and 0.05 becomes
            // 0 in the light theme.
            if (helper.getTheme().equals(ThemeHelper.DARK)) {
                float newBrightness = colorSelectedHSV[2] + BRIGHTNESS_DELTA;
                if (newBrightness > 1)
                    newBrightness = 1;
                colorSelectedHSV[2] = newBrightness;
            } else {
                float newBrightness = colorSelectedHSV[2] - BRIGHTNESS_DELTA;
                if (newBrightness < 0)
                    newBrightness = 0;
                colorSelectedHSV[2] = newBrightness;
            }

            colorSelected = Color.HSVToColor(colorSelectedHSV);
        }
    }

    public void applyColors() {
        for (int[] state : stateDrawableMap.keySet()) {
            int newColor = 0;
            // The state entries are checked in order and later matches overwrite earlier ones. A
            // state of {state_pressed, -state_enabled} therefore ends with colorDisabled when it
            // is non-zero.
            if (state.length >= 1) {
                for (int i = 0; i < state.length; i++) {
                    if (state[i] == android.R.attr.state_pressed || state[i] == android.R.attr.state_focused)
                        newColor = colorSelected;
                    else if (state[i] == -android.R.attr.state_enabled) {
                        if (colorDisabled != 0)
                            newColor = colorDisabled;
                    }
                }
            } else {
                // An empty state set is the list's fallback entry and gets the base color.
                newColor = color;
            }

            Drawable stateDrawable = stateDrawableMap.get(state);

            // Only ColorDrawable, GradientDrawable and LayerDrawable children are filtered; other
            // drawable types keep their own colors.
            if (stateDrawable instanceof ColorDrawable) {
                ((ColorDrawable) stateDrawable).setColorFilter(new PorterDuffColorFilter(newColor, PorterDuff.Mode.SRC_IN));
            } else if (stateDrawable instanceof GradientDrawable) {
                ((GradientDrawable) stateDrawable).setColorFilter(new PorterDuffColorFilter(newColor, PorterDuff.Mode.SRC_IN));
            } else if (stateDrawable instanceof LayerDrawable) {
                int layersCount = ((LayerDrawable) stateDrawable).getNumberOfLayers();
                // Each layer gets the same filter, so every layer of a layered child takes the
                // state color.
                for (int i = 0; i < layersCount; i++) {
                    ((LayerDrawable) stateDrawable).getDrawable(i).setColorFilter(new PorterDuffColorFilter(newColor, PorterDuff.Mode.SRC_IN));
                }
            }
        }
    }

    /**
     * Same brightness shift as setSelectedColor, but applied to any color and always, even when no
     * base color matches.
     */
    public static int getPressedColor(int color) {
        float[] colorSelectedHSV = new float[3];
        Color.colorToHSV(color, colorSelectedHSV);

        if (App.getThemeHelper().getTheme().equals(ThemeHelper.DARK)) {
            float newBrightness = colorSelectedHSV[2] + BRIGHTNESS_DELTA;
            if (newBrightness > 1)
                newBrightness = 1;
            colorSelectedHSV[2] = newBrightness;
        } else {
            float newBrightness = colorSelectedHSV[2] - BRIGHTNESS_DELTA;
            if (newBrightness < 0)
                newBrightness = 0;
            colorSelectedHSV[2] = newBrightness;
        }

        return Color.HSVToColor(colorSelectedHSV);
    }
}
