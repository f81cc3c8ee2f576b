package com.vc.gui.views.zoom_image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for pages of ZoomImageView. A zoomed page takes the touches it needs; the multi-touch
 * gestures of a zoom can make ViewPager's own handling throw "pointerIndex out of range", and such
 * events are ignored here instead.
 */
public class ViewPagerForZoom extends ViewPager {

    public ViewPagerForZoom(Context context) {
        super(context);
    }

    public ViewPagerForZoom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
