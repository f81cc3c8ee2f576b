/*
 * Reports facts about the default display: density and size-class tables, current rotation, a text
 * dump of metrics, and both the app-usable and the real screen size. The real size comes from a
 * RealScreenSize strategy picked once by SDK level in the static block at class load, so
 * GET_REAL_SIZE_IMPL is set before any static method runs. getFullInfo joins DisplayMetrics with
 * that real size into a DisplayInfo snapshot. Every lookup goes through getDefaultDisplay, which
 * needs VCEngine's application context to be available.
 */
package com.vc.hwlib.display;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.vc.model.VCEngine;
import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.utils.log.AppLogger;

import java.lang.reflect.Method;

public class DeviceScreenInfo {

	public static final int ANGEL_0   = 0;
	public static final int ANGEL_90  = 90;
	public static final int ANGEL_180 = 180;
	public static final int ANGEL_270 = 270;
	
	private static final String TAG = DeviceScreenInfo.class.getSimpleName(); 

	/**
	 * Threshold in units of 100dp used by isSmallScreenHeight: a height under 4 of those units,
	 * that is under 400dp, counts as small.
	 */
	private static final float SMALL_SCREEN_HEIGHT_FACTOR = 4f;

	/**
	 * Set once by the static block and read only through getRialSize.
	 */
	private static RealScreenSize GET_REAL_SIZE_IMPL;

	@SuppressLint("InlinedApi")
	public static ScreenDensity[] SCREEN_DENSITIES = new ScreenDensity[] {
			new ScreenDensity("ldpi", DisplayMetrics.DENSITY_LOW), // 120dpi.
			new ScreenDensity("mdpi", DisplayMetrics.DENSITY_MEDIUM), // 160dpi.
			new ScreenDensity("tvdpi", DisplayMetrics.DENSITY_TV), // 213dpi.
			new ScreenDensity("hdpi", DisplayMetrics.DENSITY_HIGH), // 240dpi.
			new ScreenDensity("xhdpi", DisplayMetrics.DENSITY_XHIGH), // 320dpi.
			new ScreenDensity("xxhdpi", DisplayMetrics.DENSITY_XXHIGH), // 480dpi.
			new ScreenDensity("xxxhdpi", DisplayMetrics.DENSITY_XXXHIGH) // 640dpi.
	};

	/**
	 * Dp width and height for each size class, used only to build the text table in
	 * getAllScreenSizesInPixels.
	 */
	private static ScreenSize[] screenSizeArr = {
		new ScreenSize("small",   426, 320),
		new ScreenSize("normal",  470, 320),
		new ScreenSize("large",   640, 480),
		new ScreenSize("xlarge",  960, 720)
	};

	/**
	 * Immutable snapshot pairing the usable size from DisplayMetrics with the real display size,
	 * plus both as "WxH" strings.
	 */
	public static final class DisplayInfo{
		public final int widthPixels;
		public final int heightPixels;
		public final int realWidthPixels;
		public final int realHeightPixels;
		public final boolean screeSizeEquals;
		public final int densityDpi;
		public final String displaySize;
		public final String displayRealSize;
		public final String displayFullInfo;

		public DisplayInfo(int widthPixels, int heightPixels, int realWidthPixels, int realHeightPixels, int densityDpi, String displayFullInfo) {
			this.widthPixels = widthPixels;
			this.heightPixels = heightPixels;
			this.realWidthPixels = realWidthPixels;
			this.realHeightPixels = realHeightPixels;
			this.densityDpi = densityDpi;
			this.displayFullInfo = displayFullInfo;

			StringBuffer sb = new StringBuffer();
			sb.append(widthPixels);
			sb.append('x');
			sb.append(heightPixels);
			displaySize = sb.toString();
			sb.setLength(0);

			sb.append(realWidthPixels);
			sb.append('x');
			sb.append(realHeightPixels);
			displayRealSize = sb.toString();

			// Compares the two "WxH" strings, so it is true only when width and height both match;
			// for example 1080x1920 against 1080x2040 gives false.
			screeSizeEquals = displaySize.equals(displayRealSize);
		}
	}

	/**
	 * Builds a two-level text table: each size class in dp, then for each density bucket the same
	 * size converted to px with that bucket's dpi passed to dpToPx.
	 */
	public static String getAllScreenSizesInPixels(){
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < screenSizeArr.length; i++) {
			sb.append(screenSizeArr[i].name);
			sb.append(" ");
			sb.append(screenSizeArr[i].widthInDp);
			sb.append("dp");
			sb.append(" X ");
			sb.append(screenSizeArr[i].heightInDp);
			sb.append("dp");
			sb.append("\n");
			for (int j = 0; j < SCREEN_DENSITIES.length; j++) {
				sb.append("\t");
				sb.append(SCREEN_DENSITIES[j].name);
				sb.append(" ");
				sb.append(MeasurementsHelper.dpToPx(screenSizeArr[i].widthInDp, SCREEN_DENSITIES[j].density));
				sb.append("px");

				sb.append(" X ");
				sb.append(MeasurementsHelper.dpToPx(screenSizeArr[i].heightInDp, SCREEN_DENSITIES[j].density));
				sb.append("px");
				sb.append("\n");
			}

		}
		return sb.toString();
	}

	/**
	 * Builds a one-line text dump of the current metrics and configuration, which
	 * isSmallScreenHeight writes to the log.
	 */
	public static String getScreenInfo(){

		DisplayMetrics displayMetrics = getDisplayMetrics();

		Configuration configuration = VCEngine.appInfo().getAppCtx().getResources().getConfiguration();

		StringBuilder sb = new StringBuilder();
		sb.append("screen layout = ");
		// The mask keeps only the screen size class bits of screenLayout and drops the other
		// layout flags.
		sb.append(configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		sb.append(" xdpi = ");
		sb.append(displayMetrics.xdpi);
		sb.append(" ydpi = ");
		sb.append(displayMetrics.ydpi);
		sb.append(" densityDpi = ");
		sb.append(displayMetrics.densityDpi);
		sb.append(" scaledDensity = ");
		sb.append(displayMetrics.scaledDensity);
		sb.append(" density = ");
		sb.append(displayMetrics.density);
		sb.append(" heightPixels=");
		sb.append(displayMetrics.heightPixels);
		sb.append(" widthPixels=");
		sb.append(displayMetrics.widthPixels);
		sb.append(" configuration = ");
		sb.append(configuration.toString());

		return sb.toString();
	}

	/**
	 * Divides the usable height in px by the px value of 100dp; for example, 1280 px with 100dp =
	 * 200 px gives 6.4, which is not under 4, so the result is false. A zero or negative width or
	 * height returns false without logging.
	 */
	public static boolean isSmallScreenHeight() {
		DisplayMetrics dm = getDisplayMetrics();
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		if (height > 0 && width > 0) {
			float val = (float)height / (float)MeasurementsHelper.dpToPx(100);
			AppLogger.i(TAG, "relativeHeight = " + val + " " + getScreenInfo());
			return val < SMALL_SCREEN_HEIGHT_FACTOR;
		}
		return false;
	}

	/**
	 * Delegates to whichever strategy the static block selected.
	 */
	public static Point getRialSize(){
		return GET_REAL_SIZE_IMPL.getRealSize();
	}

	/**
	 * Uses the shorter side of the real size, so the answer does not depend on orientation; for a
	 * 720x1280 screen, 720 is compared against the px value of dp.
	 */
	public static boolean isSmallScreen(int dp){
		Point size = getRialSize();
		int min = Math.min(size.x, size.y);
		int minPx = MeasurementsHelper.dpToPx(dp);
		return min < minPx;
	}

	public static DisplayInfo getFullInfo(){
		DisplayMetrics dm = getDisplayMetrics();
		Point p = getRialSize();
		return new DisplayInfo(dm.widthPixels, dm.heightPixels, p.x, p.y, dm.densityDpi, getScreenInfo());
	}

	/**
	 * Fills a new DisplayMetrics on each call, so the values follow the display's current state,
	 * including rotation, rather than being cached.
	 */
	public static DisplayMetrics getDisplayMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
	
	/**
	 * Looks up the window service through VCEngine's application context each time it is called.
	 */
	public static Display getDefaultDisplay() {
		WindowManager windowManager = (WindowManager) VCEngine.appInfo().getAppCtx().getSystemService(Context.WINDOW_SERVICE);
		return windowManager.getDefaultDisplay();
	}

	/**
	 * Maps a Surface.ROTATION_* constant to degrees; any value other than 0, 90 or 180 falls to
	 * the default branch and yields 270.
	 */
	public static int OrientationToAngle(int orientation) {
		int angle;

		switch(orientation) {
			case Surface.ROTATION_0:
				angle    = ANGEL_0;
				break;

			case Surface.ROTATION_90:
				angle    = ANGEL_90;
				break;

			case Surface.ROTATION_180:
				angle    = ANGEL_180;
				break;

			default:
				angle    = ANGEL_270;
				break;
		}

		return angle;
	}

	/**
	 * Rotation in degrees as an enum, readable from the live display or from an int.
	 */
	public enum ScreenRotation {
		DEG0(0),
		DEG90(90),
		DEG180(180),
		DEG270(270);

		private int value;

		ScreenRotation(int val) {
			value = val;
		}

		public int toInt() {
			return value;
		}

		static public ScreenRotation getCurrentScreenRotation() {
			// Starts at DEG0 so that a rotation outside the four Surface constants still returns a
			// value.
			ScreenRotation sr = DEG0;

			int rotation = getDefaultDisplay().getRotation();

			switch (rotation) {
				case Surface.ROTATION_0:
					sr = DEG0;
					break;

				case Surface.ROTATION_90:
					sr = DEG90;
					break;

				case Surface.ROTATION_180:
					sr = DEG180;
					break;

				case Surface.ROTATION_270:
					sr = DEG270;
					break;
			}

			return sr;
		}

		/**
		 * Overloads the generated valueOf(String) with a degree lookup; a value not in the enum,
		 * for example 45, returns DEG0 instead of throwing.
		 */
		static public ScreenRotation valueOf(int deg) {
			for (ScreenRotation val : ScreenRotation.values()) {
				if (val.toInt() == deg) {
					return val;
				}
			}
			return DEG0;
		}
	}

	private static class ScreenSize {
		public final String name;
		public final int widthInDp;
		public final int heightInDp;

		public ScreenSize(String name, int widthInDp, int heightInDp) {
			this.name = name;
			this.widthInDp = widthInDp;
			this.heightInDp = heightInDp;
		}
	}

	public static class ScreenDensity {
		public final String name;
		public final int density; // In DPI

		public ScreenDensity(String name, int density) {
			this.name = name;
			this.density = density;
		}
	}


	/**
	 * Strategy for the physical display size; the static block picks one implementation per SDK
	 * level.
	 */
	interface RealScreenSize{
		Point getRealSize();
	}

	/**
	 * Fallback below API 11 that returns the DisplayMetrics size, so there
	 * DisplayInfo.screeSizeEquals is always true.
	 */
	private static class RealScreenSizeImpl implements RealScreenSize{
		public Point getRealSize() {
			DisplayMetrics dm = getDisplayMetrics();
			return new Point(dm.widthPixels, dm.heightPixels);
		}
	}

	//implements via reflection
	private static class RealScreenSize11 implements RealScreenSize{

		/**
		 * Looks up getRawHeight and getRawWidth on Display by name and invokes them. Width is read
		 * before height, so an exception leaves 0 for any value not yet read, for example (width,
		 * 0) if only the height call fails.
		 */
		public Point getRealSize() {
			int mRealSizeHeight = 0, mRealSizeWidth = 0;
			Display display = getDefaultDisplay();
			try {
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				mRealSizeWidth = (Integer) mGetRawW.invoke(display);
				mRealSizeHeight = (Integer) mGetRawH.invoke(display);
			} catch (Exception e) {
				// keep whatever was obtained before the failure
			}
			return new Point(mRealSizeWidth, mRealSizeHeight);
		}
	}

	/**
	 * From API 17 on, Display.getRealSize fills the point directly.
	 */
	private static class RealScreenSize17 implements RealScreenSize{
		public Point getRealSize() {
			Point size = new Point();
			getDefaultDisplay().getRealSize(size);
			return size;
		}
	}


	static{
		// Runs once at class load and picks the newest implementation the running SDK supports.
		final int sdkVer = Build.VERSION.SDK_INT;

		if (sdkVer >= Build.VERSION_CODES.JELLY_BEAN_MR1) { //4.2+
			GET_REAL_SIZE_IMPL = new RealScreenSize17();
		}else if (sdkVer >= Build.VERSION_CODES.HONEYCOMB ) { //3.0+
			GET_REAL_SIZE_IMPL = new RealScreenSize11();
		}else{
			GET_REAL_SIZE_IMPL = new RealScreenSizeImpl();
		}
	}



}
