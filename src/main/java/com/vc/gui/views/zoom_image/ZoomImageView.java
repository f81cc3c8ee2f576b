package com.vc.gui.views.zoom_image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that a ZoomImageAttacher can zoom and pan. A new drawable refits the image through
 * the attacher, so images that load late are shown right.
 */
public class ZoomImageView extends AppCompatImageView {

    private ZoomImageAttacher mAttacher;

    public ZoomImageView(Context context) {
        super(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setAttacher(ZoomImageAttacher attacher) {
        mAttacher = attacher;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }
}
