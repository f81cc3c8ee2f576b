package com.vc.gui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;

/**
 * Text field for TCTextField: an auto-complete edit text that works inside a TextInputLayout and
 * draws no text selection handles. Handles and cursor can only be replaced from Android 10 on;
 * before that both keep the theme's look.
 */
public class TextInputEditTextWithoutHandle extends MaterialAutoCompleteTextView {

    public TextInputEditTextWithoutHandle(Context context) {
        super(context);
        hideHandles();
    }

    public TextInputEditTextWithoutHandle(Context context, AttributeSet attrs) {
        super(context, attrs);
        hideHandles();
    }

    public TextInputEditTextWithoutHandle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        hideHandles();
    }

    private void hideHandles() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setTextSelectHandle(new ColorDrawable(Color.TRANSPARENT));
            setTextSelectHandleLeft(new ColorDrawable(Color.TRANSPARENT));
            setTextSelectHandleRight(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Draws the text cursor as a 2dp bar of the given colour.
     */
    public void setCursorColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            GradientDrawable cursor = new GradientDrawable();
            cursor.setColor(color);
            cursor.setSize(Math.round(2 * getResources().getDisplayMetrics().density), 0);
            setTextCursorDrawable(cursor);
        }
    }
}
