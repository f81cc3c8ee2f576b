/*
 * Text view that sizes its text for emoji and dims itself when focused. It can also open a link in
 * WebActivity. Any exception thrown while it handles a touch is logged and swallowed. setText
 * consults EmojiCompat on every call, so the size always follows the latest text.
 */
package com.vc.gui.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.emoji.text.EmojiCompat;

import com.vc.gui.activities.WebActivity;
import com.vc.intent.CustomIntent;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;

public class SafeClickTextView extends AppCompatTextView{
    private static final float sSelectedAlpha = 0.55f;
    private static final float sUnSelectedAlpha = 1f;

    public SafeClickTextView(Context context) {
        super(context);
    }

    public SafeClickTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SafeClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If the superclass throws, the stack trace is logged and the event is still reported as
        // consumed (true).
        boolean result = true;
        try {
            result = super.onTouchEvent(event);
        } catch (Exception e) {
            AppLogger.printStackTraceI(e);
        }
        return result;
    }

    public void handleFocusChanges(boolean hasFocus) {
        // When focused the view is drawn at 55% opacity; otherwise full opacity is restored.
        setAlpha(hasFocus ? sSelectedAlpha : sUnSelectedAlpha);
    }

    public void openLink(String link, Context context) {
        // The intent is built with the application context but started from the given context.
        // That context must be able to start activities. The link travels under
        // CustomIntent.EXTRA_URL.
        Intent intent = new Intent(VCEngine.appInfo().getAppCtx(), WebActivity.class);
        intent.putExtra(CustomIntent.EXTRA_URL, link);
        context.startActivity(intent);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Text size changes only once EmojiCompat has finished loading; before that the current
        // size is kept. After loading, text that EmojiCompat reports as having an emoji glyph gets
        // 48sp and other text 16sp. Any size set earlier is overwritten by the next setText.
        if (EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            if (EmojiCompat.get().hasEmojiGlyph(text)) {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
            } else {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
        }
        super.setText(text, type);
    }
}
