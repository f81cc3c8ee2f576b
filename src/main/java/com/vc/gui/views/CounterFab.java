/*
 * Draws a count badge over a Material floating action button. setCount stores the count and
 * redraws only when it changes. onDraw paints the button first, then, for a positive count, a red
 * circle in the top right corner with the number in white, capped at MAX_COUNT followed by a plus
 * sign.
 */
package com.vc.gui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Floating action button with a round badge in its top right corner that shows a count. No badge
 * is drawn for 0; counts over 99 show as "99+".
 */
public class CounterFab extends FloatingActionButton {

    private static final int MAX_COUNT = 99;

    private final Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCount;

    public CounterFab(Context context) {
        this(context, null);
    }

    public CounterFab(Context context, AttributeSet attrs) {
        this(context, attrs, com.google.android.material.R.attr.floatingActionButtonStyle);
    }

    public CounterFab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBadgePaint.setColor(Color.RED);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);
        // Eleven scaled pixels, so the badge text follows the user's font size setting.
        mTextPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setCount(int count) {
        // Skipping equal values avoids a redraw on each repeated update.
        if (mCount != count) {
            mCount = count;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCount <= 0) {
            return;
        }
        String text = mCount > MAX_COUNT ? MAX_COUNT + "+" : String.valueOf(mCount);
        // The radius is half the text width plus a third of the text size, but never less than 0.8
        // times the text size. Short counts therefore get the floor size, while wider text such as
        // "99+" gives a larger circle.
        float radius = Math.max(mTextPaint.measureText(text) / 2f + mTextPaint.getTextSize() / 3f,
                mTextPaint.getTextSize() * 0.8f);
        // Placing the centre one radius in from the right and top edges keeps the circle inside
        // the view, touching both edges.
        float cx = getWidth() - radius;
        float cy = radius;
        canvas.drawCircle(cx, cy, radius, mBadgePaint);
        // Subtracting half of descent plus ascent shifts the baseline so the text is centred
        // vertically on cy.
        canvas.drawText(text, cx, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2f, mTextPaint);
    }
}
