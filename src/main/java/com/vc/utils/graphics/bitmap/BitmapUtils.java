/*
 * Static bitmap helpers: one writes a bitmap to a file as PNG, and one picks a BitmapFactory
 * sample size from dimensions that were already decoded.
 */
package com.vc.utils.graphics.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vc.utils.log.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	public static final int DEFAULT_SAMPLE_SIZE = 2;

	public static void saveToFile(Bitmap bitmap, File file) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// PNG is lossless, so the encoder ignores the quality of 90. A failure is logged
			// rather than thrown, and the stream is closed in finally either way.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
		} catch (Exception e) {
			AppLogger.printStackTraceI(e);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Expects outWidth and outHeight to be filled in already, as a bounds-only decode does. It
	 * takes the smaller of the two rounded ratios; e.g. 4000x3000 against 1000x1000 gives 3 and 4,
	 * so the result is 3. An image that fits on both axes keeps 1.
	 */
	public static int calculateSampleSize(BitmapFactory.Options param_options, int param_actual_width, int param_actual_height) {
		int bitmapWidth = param_options.outWidth;
		int bitmapHeight = param_options.outHeight;

		int inSampleSize = 1;

		if (bitmapHeight > param_actual_height || bitmapWidth > param_actual_width) {
			final int borderHeight = Math.round((float) bitmapHeight / (float) param_actual_height);
			final int borderWidth = Math.round((float) bitmapWidth / (float) param_actual_width);
			inSampleSize = borderHeight < borderWidth ? borderHeight : borderWidth;
		}

		return inSampleSize;
	}

}
