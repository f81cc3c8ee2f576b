package com.vc.gui.logic.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.videochat.R;

import java.util.Locale;

/**
 * Static helpers that make, scale, crop and round bitmaps for chat previews and map markers.
 */
public class BitmapCreator {

    /**
     * Scales the bitmap down so that its longer side is at most maxSide; a smaller one is returned
     * as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSide) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxSide && height <= maxSide) {
            return bitmap;
        }
        float scale = (float) maxSide / Math.max(width, height);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }

    /**
     * Cuts the centred square out of the bitmap and scales it down to side×side if it is larger.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int side) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int square = Math.min(width, height);
        Bitmap cropped = Bitmap.createBitmap(bitmap, (width - square) / 2, (height - square) / 2, square, square);
        return scaleBitmap(cropped, side);
    }

    /**
     * Draws the drawable at its intrinsic size; a BitmapDrawable gives its own bitmap.
     */
    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns a copy with the corners rounded by the file preview corner radius.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        float corner = MeasurementsHelper.dimenToPx(R.dimen.file_item_preview_icon_corner);
        canvas.drawRoundRect(new RectF(rect), corner, corner, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * A rounded square of the file preview size with the extension written in its middle. The
     * colour follows the extension, so files of one type look alike.
     */
    public static Bitmap createFilePreviewBitmap(String ext) {
        int size = MeasurementsHelper.dimenToPx(R.dimen.file_item_preview_icon_size);
        float corner = MeasurementsHelper.dimenToPx(R.dimen.file_item_preview_icon_corner);
        String text = ext == null ? "" : ext.toUpperCase(Locale.ROOT);

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        float hue = (text.hashCode() & 0x7fffffff) % 360;
        bg.setColor(Color.HSVToColor(new float[]{hue, 0.45f, 0.75f}));
        canvas.drawRoundRect(new RectF(0, 0, size, size), corner, corner, bg);

        Paint txt = new Paint(Paint.ANTI_ALIAS_FLAG);
        txt.setColor(Color.WHITE);
        txt.setTextAlign(Paint.Align.CENTER);
        txt.setFakeBoldText(true);
        txt.setTextSize(size / 4f);
        // Long extensions are shrunk to fit the width with a small margin.
        float maxWidth = size * 0.8f;
        float width = txt.measureText(text);
        if (width > maxWidth) {
            txt.setTextSize(txt.getTextSize() * maxWidth / width);
        }
        float y = size / 2f - (txt.descent() + txt.ascent()) / 2f;
        canvas.drawText(text, size / 2f, y, txt);
        return bitmap;
    }
}
