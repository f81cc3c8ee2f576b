/*
 * RelativeLayout that clips its own drawing to a rounded rectangle whose corner radius can scale
 * with the displayed height. initClipRadius turns the 20dp base into pixels for the screen
 * density. adjustRadius scales that base by the ratio of actual height to view height. onDraw
 * rebuilds the shared clip path from the canvas bounds on every draw. disableRounding zeroes the
 * radius and blocks adjustRadius until enableRounding is called.
 */
package com.vc.gui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

public class RoundedRelativeLayout extends RelativeLayout {

    /**
     * The clip path and default radius are static and shared by every instance. Each layout keeps
     * its own current radius.
     */
    private static Path clipPath = new Path();
    private static final int RADIUS_IN_DP = 20;
    private int RADIUS_IN_PIXELS = RADIUS_IN_DP;
    private static int RADIUS_IN_PIXELS_DEFAULT = RADIUS_IN_DP;
    private boolean isEnabled = true;

    public RoundedRelativeLayout(Context context) {
        super(context);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Writes the static default, so calling it on one instance changes the base radius for all
     * instances. For example, density 2.75 gives ceil(55.0) = 55px. Call it before adjustRadius
     * for the radius to be density-scaled.
     */
    public void initClipRadius(Activity activity) {
        final DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final float logicalDensity = metrics.density;
        RADIUS_IN_PIXELS_DEFAULT = (int) Math.ceil(RADIUS_IN_DP * logicalDensity);
    }

    /**
     * With a 110px default, a view height of 1000 and an actual height of 500 give ceil(110 * 0.5)
     * = 55px. An actual height of 0 or less removes the rounding.
     */
    public void adjustRadius(float viewHeight, float actualHeight) {
        if (!isEnabled) {
            return;
        }
        if (actualHeight <= 0) {
            RADIUS_IN_PIXELS = 0;
        } else {
            float dR = actualHeight / viewHeight;
            RADIUS_IN_PIXELS = (int) Math.ceil(RADIUS_IN_PIXELS_DEFAULT * dR);
        }
        invalidate();
    }

    public void disableRounding() {
        RADIUS_IN_PIXELS = 0;
        isEnabled = false;
        invalidate();
    }

    /**
     * Only lifts the block; the radius stays 0 until the next adjustRadius call.
     */
    public void enableRounding() {
        isEnabled = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is static and shared by every instance, so it is reset before each use rather
        // than a new one being allocated per frame.
        RoundedRelativeLayout.clipPath.reset();
        RoundedRelativeLayout.clipPath.addRoundRect(new RectF(canvas.getClipBounds()),
                RADIUS_IN_PIXELS, RADIUS_IN_PIXELS, Path.Direction.CW);

        canvas.clipPath(RoundedRelativeLayout.clipPath);
        super.onDraw(canvas);
    }
}
