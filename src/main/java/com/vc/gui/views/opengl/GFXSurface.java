/*
 * SurfaceView that hands the lifecycle of its drawing surface to a JNI manager that does the
 * rendering, while the view itself draws nothing. Initialization fetches that manager and
 * registers the view as its own holder callback, both skipped in edit mode, so the callbacks fire
 * only on the path that assigned mJni. Each surface change records the surface, format and size in
 * protected fields for subclasses, passes them with the current orientation to native code, and
 * then posts a SurfaceLoadedEvent. Visibility helpers hide the view without the base class's extra
 * ancestor checks.
 */
package com.vc.gui.views.opengl;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.vc.app.App;
import com.vc.gui.logic.view.ViewHelper;
import com.vc.intent.SurfaceLoadedEvent;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.VCEngine;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.log.TraceHelper;

import de.greenrobot.event.EventBus;

public class GFXSurface extends SurfaceView implements SurfaceHolder.Callback2 {
	private static final boolean PRINT_TOUCH_LOG = false;
	
	protected JniMethodConvention mJni;

	private static final String TAG = GFXSurface.class.getSimpleName();
	protected Surface mStoredSurface;
	protected int mFormat = 0;
	protected int mWidth = 0;
	protected int mHeight = 0;
	private final ViewHelper mViewHelper = ViewHelper.getInstance();

	public GFXSurface(Context ctx) {
		super(ctx);
		initialize(ctx);
	}

	public GFXSurface(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		initialize(ctx);
	}

	private void initialize(Context ctx) {
		if (isInEditMode())
			return;

		mJni = VCEngine.getManagers().getAppLogic().getJniManager();
		getHolder().addCallback(this);
		if(ConfigurationHelper.isAndroidTvMode(VCEngine.appInfo().getAppCtx())){
			setFocusable(false);
			setFocusableInTouchMode(false);
		} else {
			setFocusable(true);
			setFocusableInTouchMode(true);
			requestFocus();
		}
		setDrawingCacheEnabled(false);
		SurfaceHolder holder = getHolder();
		// Translucent format lets transparent pixels show what lies behind the surface; the format
		// is set again in the create and change callbacks.
		holder.setFormat(PixelFormat.TRANSLUCENT);
	}

	/**
	 * Only hides the view with GONE; the holder callback stays registered and no native call is
	 * made here.
	 */
	public void destroy() {
		setVisibility(View.GONE);
	}

	/*
	 * Show surface on screen or not in smooth way without flickering
	 * 
	 * @param show - either show or hide
	 */
	public void show(boolean show) {
		// Hiding a view that is already INVISIBLE or GONE does nothing, so after destroy() a
		// show(false) keeps it GONE instead of turning it INVISIBLE.
		if (!show && getVisibility() != VISIBLE)
			return;

		setVisibility(show ? VISIBLE : INVISIBLE);
	}

	/**
	 * Overrides View.isShown, which also checks ancestor visibility and window attachment; this
	 * version looks only at this view's own flag.
	 */
	public boolean isShown() {
		return getVisibility() == VISIBLE;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		TraceHelper.printTraceMethodName();
		holder.setFormat(PixelFormat.TRANSLUCENT);
		mJni.SurfaceCreated(holder.getSurface());
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		TraceHelper.printTraceMethodName();
		mJni.SurfaceDestroyed(holder.getSurface());
	}

	/**
	 * Orientation is read from the application context's configuration, not from this view's
	 * context.
	 */
	protected boolean isLandscape() {
		return App.appInfo().getAppCtx().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
		TraceHelper.printTraceMethodName("size:" + width + "x" + height);

		holder.setFormat(PixelFormat.TRANSLUCENT);

		mStoredSurface = holder.getSurface();
		mFormat = format;
		mWidth = width;
		mHeight = height;
		mJni.SurfaceChanged(holder.getSurface(), format, width, height, isLandscape());

		// The event is posted through the app handler with a 1 ms delay rather than from inside
		// the callback.
		App.getHandler().postDelayed(()->{
			EventBus.getDefault().post(new SurfaceLoadedEvent());
		},1L);
	}

	@Override
	public void surfaceRedrawNeeded(SurfaceHolder holder) {
		TraceHelper.printTraceMethodName();
		mJni.SurfaceRedrawNeeded(holder.getSurface());
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Do nothing
	}
}
