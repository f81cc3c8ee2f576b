/*
 * Overlay SurfaceView that forwards its surface lifecycle to the self-view JNI methods instead of
 * the main-surface ones used by GFXSurface. The overridden callbacks do not call super, so the
 * base class's main-surface calls and its SurfaceLoadedEvent are not triggered for this view. Mode
 * changes, bitmap capture and size requests go to the same JNI object and are ignored while it is
 * null, as in edit mode. On Android TV the view also posts its window visibility on the EventBus.
 */
package com.vc.gui.views.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

import com.vc.intent.EventViewChangeVisible;
import com.vc.model.VCEngine;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.log.TraceHelper;

import de.greenrobot.event.EventBus;

public class GFXSelfviewSurface extends GFXSurface {
	private static final String TAG = GFXSelfviewSurface.class.getSimpleName();

	public GFXSelfviewSurface(Context ctx) {
		super(ctx);
		// Media-overlay Z-order places this surface above a regular surface view in the same
		// window while it stays behind the window itself.
		setZOrderMediaOverlay(true);
	}

	public GFXSelfviewSurface(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		setZOrderMediaOverlay(true);
	}

	public void setModeFull() {
		setMode(2);
	}

	public void setModeNormal() {
		setMode(1);
	}

	public void setModeNone() {
		setMode(1);
	}

	private void setMode(int mode) {
		if (mJni != null)
			mJni.SetSelfviewMode(mode);
	}

	public Bitmap getBitmap() {
		if (mJni == null)
			return null;
		return mJni.GetSelfviewBitmap();
	}
	
	public void resendSize(){
		if(mJni!=null)
			mJni.RequestSelfviewSize();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		TraceHelper.printTraceMethodName();
		holder.setFormat(PixelFormat.TRANSLUCENT);
		mJni.SelfviewSurfaceCreated(holder.getSurface());
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		TraceHelper.printTraceMethodName();
		mJni.SelfviewSurfaceDestroyed(holder.getSurface());
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		TraceHelper.printTraceMethodName("size:" + width + "x" + height);
		holder.setFormat(PixelFormat.TRANSLUCENT);
		if (ConfigurationHelper.isAndroidTvMode()) {
			// Surface, format and size are kept in the inherited fields only in TV mode; elsewhere
			// this override leaves them unchanged.
			mStoredSurface = holder.getSurface();
			mFormat = format;
			mWidth = width;
			mHeight = height;
		}
		mJni.SelfviewSurfaceChanged(holder.getSurface(), format, width, height, isLandscape());
	}

	@Override
	public void surfaceRedrawNeeded(SurfaceHolder holder) {
		TraceHelper.printTraceMethodName();
		mJni.SelfviewSurfaceRedrawNeeded(holder.getSurface());
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Do nothing
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (!isInEditMode() && ConfigurationHelper.isAndroidTvMode(VCEngine.appInfo().getAppCtx())) {
			// Posted with the SELFIEW tag; the flag is true only for VISIBLE, so INVISIBLE and
			// GONE both report false.
			EventBus.getDefault().post(new EventViewChangeVisible(EventViewChangeVisible.SELFIEW, visibility == View.VISIBLE));
		}
	}
}
