/*
 * Draws one target bitmap centered on a fixed point given at construction. The two-coordinate
 * constructor decodes the bitmap, and onDetachedFromWindow recycles it. onAttachedToWindow decodes
 * it again if it was recycled, so after a detach and reattach onDraw works with a freshly decoded
 * bitmap.
 */
package com.vc.gui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.vc.videochat.R;

public class AimView extends View {

    private Bitmap aimBmp;
    private final Paint paint = new Paint();
    private int centerX;
    private int centerY;

    public AimView(Context context) {
        super(context);
    }

    public AimView(Context context, int centerX, int centerY) {
        super(context);
        aimBmp = BitmapFactory.decodeResource(getResources(), R.drawable.target);
        paint.setAntiAlias(true);
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int bWidth = aimBmp.getWidth();
        int bHeight = aimBmp.getHeight();
        // Shifts the drawing origin back by half the bitmap size so the bitmap's middle lands on
        // the point; e.g. a 64x64 bitmap centered at (200,300) is drawn from (168,268).
        int bCenterX = centerX - (bWidth / 2);
        int bCenterY = centerY - (bHeight / 2);

        canvas.drawBitmap(aimBmp, bCenterX, bCenterY, paint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (aimBmp != null && aimBmp.isRecycled()) {
            aimBmp = BitmapFactory.decodeResource(getResources(), R.drawable.target);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (aimBmp != null) {
            aimBmp.recycle();
        }
    }
}
