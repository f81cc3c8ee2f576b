package com.vc.utils.convertvalues;

import android.content.Context;
import android.util.TypedValue;

import com.vc.model.VCEngine;

/**
 * Helper class for performing measurements and unit conversions
 */
public class MeasurementsHelper {

    /**
     * Converts dimension resource value to pixel values
     *
     * @param dimenRes Dimension resource type
     * @return The dimension value in pixels that corresponds to the given resource
     */
    public static int dimenToPx(int dimenRes) {
        final float scale = VCEngine.appInfo().getAppCtx().getResources().getDimension(dimenRes);
        // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel, e.g.
        // 10.6 becomes 11.
        return (int) (scale + 0.5f);
    }

    /**
     * Converts dimension resource value to pixel values
     *
     * @param context  Context implementation
     * @param dimenRes Dimension resource type
     * @return The dimension value in pixels that corresponds to the given resource
     */
    public static int dimenToPx(Context context, int dimenRes) {
        final float scale = context.getResources().getDimension(dimenRes);
        return (int) (scale + 0.5f);
    }


    /**
     * Converts DP units to PX(pixels)
     *
     * @param dp Density independent pixels
     * @return The PX(pixels) measurement
     */
    public static int dpToPx(int dp) {
        // Uses the app context's display metrics, so the current screen density applies.
        final float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, VCEngine.appInfo().getAppCtx().getResources().getDisplayMetrics());
        return (int) (scale + 0.5f);
    }

    /**
     * One point is 1/72 inch, converted with the display's DPI.
     */
    public static int ptToPx(int pt) {
        final float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, pt, VCEngine.appInfo().getAppCtx().getResources().getDisplayMetrics());
        return (int) (scale + 0.5f);
    }

    /**
     * Converts DP units to PX(pixels)
     *
     * @param dp Density independent pixels
     * @param dd Display density
     * @return The PX(pixels) measurement
     */
    public static int dpToPx(int dp, int dd) {
        // 160 dpi is the baseline density, e.g. dd 480 gives scale 3, so 10 dp becomes 30 px.
        final float scale = dd / 160f;
        return (int) ((dp * scale) + 0.5);
    }

    public static int getDimension(int resId) {
        // Rounds the resource dimension to the nearest pixel instead of truncating it.
        return (int) (VCEngine.appInfo().getAppCtx().getResources().getDimension(resId) + 0.5);
    }
}
