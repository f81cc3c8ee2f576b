/*
 * Video view that can clip its rendered frames to a path by drawing them into an offscreen layer
 * and masking that layer before it is composited.
 */
package com.vc.gui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.vc.model.VCEngine;
import com.vc.videochat.R;

public class ChatVideoView extends VideoView {
    private Path mask;
    private Paint paint;

    public ChatVideoView(Context context) {
        super(context);
        init();
    }

    public ChatVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(VCEngine.appInfo().getAppCtx(), R.color.ChatCloudMe));
        // DST_IN keeps the video already drawn only where the path is painted, scaled by this
        // paint's alpha, so the color's alpha matters but its hue does not.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Save a layer covering the whole view before drawing
        int saveCount = canvas.saveLayer(new RectF(0, 0, getWidth(), getHeight()), null);
        // Draw the view
        super.dispatchDraw(canvas);
        // With no path the layer is restored just as drawn, so the video appears unclipped.
        if (mask != null) {
            canvas.drawPath(mask, paint);
        }
        // Restoring composites the masked layer onto the real canvas; the saved layer confines the
        // DST_IN drawing to this view's own pixels.
        canvas.restoreToCount(saveCount);
    }
}
