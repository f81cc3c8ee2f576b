/*
 * Turns text and drawables into ARGB_8888 bitmaps. textToBitmap builds a paint, optionally
 * ellipsizes the text, measures its tight bounds, sizes the bitmap to those bounds plus padding,
 * fills the background and draws the text. All drawable overloads funnel into
 * drawableToBitmap(Drawable, Rect), which either hands back a BitmapDrawable's own bitmap or
 * renders the drawable at its intrinsic size. The constructor's Resources supply only the display
 * metrics for the dip text sizes; resToBitmap loads drawables through the application context
 * instead.
 */
package com.vc.utils.graphics.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.vc.app.App;

/**
 * Generate bitmaps
 */
public class BitmapGenerator {

	private Resources mResources;

	public BitmapGenerator(Resources res) {
		mResources = res;
	}

	public Bitmap textToBitmap(String str, float scaleSize, int textColor, int bitmapBackgroundColor, int paddingLeft,
			int paddingTop, int paddingRight, int paddingBottom, float shadowRadius, float shadowDx, float shadowDy,
			int shadowColor, int maxwidth) {
		final TextPaint textPaint = new TextPaint();
		// The text size is picked by threshold: scaleSize above 3.999 gives 24dip, above 0.999
		// gives 22dip, and 0.999 or less keeps the paint's default size; e.g. 2.0 gives 22dip.
		if (scaleSize > 3.999f) {
			textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, mResources.getDisplayMetrics()));
		} else if (scaleSize > 0.999f) {
			textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, mResources.getDisplayMetrics()));
		}
		textPaint.setAntiAlias(true);
		textPaint.setColor(textColor);
		textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
		// Ellipsizing uses the paint's size, so it has to run after setTextSize; a maxwidth of
		// zero or less turns truncation off.
		if (maxwidth > 0) {
			str = (String) TextUtils.ellipsize(str, textPaint, maxwidth, TextUtils.TruncateAt.END);
		}

		final Rect textBounds = new Rect();
		textPaint.getTextBounds(str, 0, str.length(), textBounds);

		// The bitmap is the tight text bounds plus padding; e.g. bounds of 100x30 with 4px of
		// padding on every side give 108x38. If both sums come to zero, as with empty text and no
		// padding, createBitmap throws.
		final int bitmapWidth = textBounds.width() + paddingLeft + paddingRight;
		final int bitmapHeight = textBounds.height() + paddingTop + paddingBottom;

		final ColorDrawable backgroundDrawable = new ColorDrawable(bitmapBackgroundColor);
		backgroundDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);

		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		final Canvas bitmapCanvas = new Canvas(bitmap);

		backgroundDrawable.draw(bitmapCanvas);
		// The y argument is the text baseline, placed at paddingTop plus the distance from the bounds top to the baseline.
		bitmapCanvas.drawText(str, paddingLeft, paddingTop - textBounds.top, textPaint);

		return bitmap;
	}

	public Bitmap resToBitmap(int src) {
		return drawableToBitmap(ContextCompat.getDrawable(App.appInfo().getAppCtx(), src));
	}

	public Bitmap drawableToBitmap(Drawable drawable) {
		return drawableToBitmap(drawable, null);
	}

	public Bitmap drawableToBitmap(Drawable drawable, int left, int top, int right, int bottom) {
		return drawableToBitmap(drawable, new Rect(left, top, right, bottom));
	}

	public Bitmap drawableToBitmap(Drawable drawable, Rect bounds) {
		// The single-argument overload passes null here, which leaves the drawable's current
		// bounds alone.
		if (bounds != null) {
			drawable.setBounds(bounds);
		}
		// The drawable's existing bitmap is returned as is, so the bounds have no effect on the
		// result.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Any bounds set above are replaced by the full canvas, so the output always has the
		// intrinsic size; a drawable that reports -1, such as a ColorDrawable, makes createBitmap
		// throw.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

}
