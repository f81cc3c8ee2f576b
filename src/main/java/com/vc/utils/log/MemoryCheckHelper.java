/*
 * Logs the size and estimated memory of a drawable or bitmap at info level, each followed by a
 * Java heap snapshot taken from Runtime. It also reads total device RAM from /proc/meminfo to test
 * it against a fixed threshold. The shorter print overloads call the longer forms, which build the
 * message only when log is true, so a false flag costs no string work.
 */
package com.vc.utils.log;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemoryCheckHelper {

	private static final String TAG = MemoryCheckHelper.class.getSimpleName();

	public static final int ONE_K = 1024; // 1Kb

	public static void printDrawableInfo(Drawable drawable) {
		printDrawableInfo(true, drawable);
	}

	public static void printDrawableInfo(boolean log, Drawable drawable) {
		printDrawableInfo(log, null, drawable);
	}

	public static void printDrawableInfo(boolean log, String additionalMsg, Drawable drawable) {
		if (log) {
			final StringBuilder msg = getDrawableInfo(drawable, additionalMsg);
			AppLogger.i(TAG, msg.toString());
		}
	}

	private static StringBuilder getDrawableInfo(Drawable drawable, String additionalMsg) {
		final StringBuilder msg = new StringBuilder();
		if (additionalMsg != null) {
			msg.append(additionalMsg);
			msg.append(" ");
		}
		if (drawable != null) {
			final int width = drawable.getIntrinsicWidth();
			final int height = drawable.getIntrinsicHeight();
			msg.append("drawable size = ");
			msg.append(width);
			msg.append('x');
			msg.append(height);
			msg.append(" ");
			// The estimate assumes 4 bytes per pixel, with integer division; e.g. 100x200 gives
			// 80000/1024 = 78Kb. A drawable with no intrinsic size reports -1x-1, which gives 0Kb.
			msg.append(width * height * 4 / ONE_K);

			msg.append("Kb ");
		} else {
			msg.append("drawable = null ");
		}
		msg.append(getMemoryInfo());
		return msg;
	}

	public static void printBitmapInfo(Bitmap bitmap) {
		printBitmapInfo(true, null, bitmap);
	}

	public static void printBitmapInfo(boolean log, String additionalMsg, Bitmap bitmap) {
		if (log) {
			final StringBuilder msg = getBitmapInfo(bitmap, additionalMsg);
			AppLogger.i(TAG, msg.toString());
		}
	}

	private static StringBuilder getBitmapInfo(Bitmap bitmap, String additionalMsg) {
		final StringBuilder msg = new StringBuilder();
		if (additionalMsg != null) {
			msg.append(additionalMsg);
			msg.append(" ");
		}
		if (bitmap != null) {
			final int width = bitmap.getWidth();
			final int height = bitmap.getHeight();
			msg.append("bitmap size = ");
			msg.append(width);
			msg.append('x');
			msg.append(height);
			msg.append(" ");
			// Uses the real row stride times height, so the pixel config and any row padding are
			// counted; e.g. ARGB_8888 at 100x200 has 400 row bytes, giving 78Kb.
			msg.append(bitmap.getRowBytes() * bitmap.getHeight() / ONE_K);
			msg.append("Kb ");
		} else {
			msg.append("bitmap = null ");
		}
		msg.append(getMemoryInfo());
		return msg;
	}

	public static StringBuilder getMemoryInfo() {
		final int max = (int) Runtime.getRuntime().maxMemory();
		final int total = (int) Runtime.getRuntime().totalMemory();
		final int free = (int) Runtime.getRuntime().freeMemory();
		// Used is the heap allocated so far minus its free part; max is the limit the heap may
		// grow to, not what it holds now.
		final int used = total - free;

		final StringBuilder msg = new StringBuilder();
		msg.append("Memory info [");
		msg.append("used = ");
		msg.append(used / ONE_K);
		msg.append("Kb free = ");
		msg.append(free / ONE_K);
		msg.append("Kb total = ");
		msg.append(total / ONE_K);
		msg.append("Kb max = ");
		msg.append(max / ONE_K);
		msg.append("Kb ]");
		return msg;
	}

	public static int getDeviceMemory() {
		RandomAccessFile reader = null;
		String load = null;
		int totalRam = 0;
		try {
			// The first line of /proc/meminfo is MemTotal with a value in kB; the loop keeps the
			// last run of digits on that line.
			reader = new RandomAccessFile("/proc/meminfo", "r");
			load = reader.readLine();

			Pattern p = Pattern.compile("(\\d+)");
			Matcher m = p.matcher(load);
			String value = "";
			while (m.find()) {
				value = m.group(1);
			}
			reader.close();

			totalRam = Integer.parseInt(value);
		} catch (IOException ex) {
			AppLogger.printStackTraceI(ex);
		}
		return totalRam;
	}

	public static boolean haveNotMinMemory() {
		// limit 500MB
		final int limit = 512000;
		// The value is in kB, so 512000 is 500MB. A failed read gives 0, which counts as below the
		// limit.
		final int totalRam = getDeviceMemory();
		return totalRam < limit;
	}

}
