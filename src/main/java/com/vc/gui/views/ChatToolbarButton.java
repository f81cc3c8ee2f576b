/*
 * Image button whose icon is tinted with one of two colors: a base color when inactive and an
 * active color when active, both first read from theme attributes in each constructor. setActive
 * stores the state and repaints the current drawable with a SRC_IN color filter. setImageDrawable
 * applies the same filter to any drawable set later, and onMeasure reapplies setActive so the tint
 * follows the stored state after layout. The active state also decides whether the button can take
 * focus.
 */
package com.vc.gui.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import com.vc.gui.logic.ThemeChangeListener;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

public class ChatToolbarButton extends AppCompatImageButton implements ThemeChangeListener {
    private int baseColor;
    private int activeColor;
    private boolean isActive = false;

    public ChatToolbarButton(Context context) {
        super(context);
        baseColor = getColorAttr(R.attr.disabledIcon);
        activeColor = getColorAttr(R.attr.primary_1);
    }

    public ChatToolbarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseColor = getColorAttr(R.attr.disabledIcon);
        activeColor = getColorAttr(R.attr.primary_1);
    }

    public ChatToolbarButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        baseColor = getColorAttr(R.attr.disabledIcon);
        activeColor = getColorAttr(R.attr.primary_1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setTheme();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Reapplies the stored state on every measure pass, so tint, focusability and visibility
        // keep following isActive.
        setActive(isActive);
    }

    @Override
    public void setTheme() {
    }

    public void setBaseColor(int resId) {
        // The id is a color resource resolved against the application context, not the view's
        // themed context; the new color shows only on the next setActive, setImageDrawable or
        // measure pass.
        baseColor = VCEngine.appInfo().getAppCtx().getColor(resId);
    }

    public void setActiveColor(int resId){
        activeColor = VCEngine.appInfo().getAppCtx().getColor(resId);
    }

    public void setActive(boolean active) {
        isActive = active;
        Drawable drawable = getDrawable();
        if (isActive) {
            // Activating forces the button visible; deactivating leaves visibility as it is.
            setVisibility(View.VISIBLE);
            // mutate gives this drawable its own state so the filter does not tint other users of
            // the same resource; SRC_IN keeps the icon's alpha shape and fills it with the solid
            // color.
            if (drawable != null) drawable.mutate().setColorFilter(new PorterDuffColorFilter(activeColor, PorterDuff.Mode.SRC_IN));
        }else{
            if (drawable != null) drawable.mutate().setColorFilter(new PorterDuffColorFilter(baseColor, PorterDuff.Mode.SRC_IN));
        }
        // Only an active button can take focus.
        setFocusable(active);
    }

    public boolean isActive() {
        return isActive;
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        if (drawable != null) {
            // The filter is set before the superclass stores the drawable, so a new icon appears
            // already tinted for the current state.
            drawable.mutate().setColorFilter(isActive ? new PorterDuffColorFilter(activeColor, PorterDuff.Mode.SRC_IN) : new PorterDuffColorFilter(baseColor, PorterDuff.Mode.SRC_IN));
        }
        super.setImageDrawable(drawable);
    }
}
