/*
 * Reads the rating from the native JNI manager and clamps it to the range 0.1 to 5 before
 * returning it.
 */
package com.vc.gui.logic;

import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.VCEngine;

public class RatingHelper {
    private static final float MIN_RATING = 0.1f;
    private static final float MAX_RATING = 5;

    /**
     * For example, a native value of 0 becomes 0.1, 7.2 becomes 5, and 3.4 is returned unchanged.
     */
    public static float getRating() {
        float rating = getJniManager().GetRating();
        if (rating < MIN_RATING) rating = MIN_RATING;
        if (rating > MAX_RATING) rating = MAX_RATING;
        return rating;
    }

    private static JniMethodConvention getJniManager() { return VCEngine.getManagers().getAppLogic().getJniManager(); }
}
