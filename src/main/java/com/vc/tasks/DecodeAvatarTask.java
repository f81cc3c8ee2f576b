/*
 * Fetches a peer's avatar bytes from the native layer, decodes them with subsampling near the
 * target size, then scales and center-crops to exactly that size. The static getAvatarByPeerId
 * path is synchronous with square corners; the AsyncTask path rounds corners and notifies a weakly
 * held listener before and after. setActualDimentions must be called before execute, since a zero
 * width or height yields no bitmap.
 */
package com.vc.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.AsyncTask;

import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.VCEngine;
import com.vc.utils.graphics.bitmap.BitmapUtils;

import java.lang.ref.WeakReference;

public class DecodeAvatarTask extends AsyncTask<Void, Void, Bitmap> {
	
	private WeakReference<DecodeAvatarListener> mDecodeListenerRef;
	private String mPeerId;
	private int mActualWidth;
	private int mActualHeight;
	private boolean mUrgent;
	
	public DecodeAvatarTask(String peerId, boolean urgent) {
		super();
		mPeerId = peerId;
		mUrgent = urgent;
	}

	private static JniMethodConvention getJniManager() {
		return VCEngine.getManagers().getAppLogic().getJniManager();
	}
	
	/**
	 * Two-pass decode: the first pass reads only the bounds to compute inSampleSize, the second
	 * decodes pixels. Returns null when there are no bytes, either size is 0, or decoding fails.
	 */
	private static Bitmap getAvatarByPeerIdInternal(String peerId, int iconWidth, int iconHeight, boolean urgent) {
		Bitmap result = null;
		
		byte[] bitmapArray = getJniManager().StackGetPicture(peerId, urgent);
		
		if (bitmapArray != null && iconWidth != 0 && iconHeight != 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			
			BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length, options);
			
			options.inSampleSize = BitmapUtils.calculateSampleSize(options, iconWidth, iconHeight);
			options.inJustDecodeBounds = false;
			
			result = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length, options);
		}
		
		return result;
	}

	public static Bitmap getAvatarByPeerId(String peerId, int iconWidth, int iconHeight, boolean urgent) {
		Bitmap result = getAvatarByPeerIdInternal(peerId, iconWidth, iconHeight, urgent);

		if (result != null) {
			result = createScaledBitmap(result, iconWidth, iconHeight, false);
		}

		return result;
	}

	/**
	 * Scales by the larger ratio so the image covers the target and the overflow is cropped
	 * evenly. E.g. target 100x100 and source 200x100 give ratios 0.5 and 1.0, so 1.0 is used and
	 * the image is drawn 200x100 at x = -50.
	 */
	private static Bitmap createScaledBitmap(Bitmap source, int actualWidth, int actualHeight, boolean rounded) {
		Bitmap result = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);  
		
		Canvas canvas = new Canvas(result);  
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);  
 
		if (rounded) {
			final RectF rectF = new RectF(0, 0, actualWidth, actualHeight);
			final float roundPx = 2.0f;

			// The rectangle's color never shows: with SRC_IN the bitmap keeps only its pixels
			// inside the opaque rounded shape, with a 2 px corner radius.
			paint.setColor(0xFFFF0000);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
		}
		
		float aspectX = (float)actualWidth / source.getWidth();
		float aspectY = (float)actualHeight / source.getHeight();
		
		float aspect = aspectX > aspectY ? aspectX : aspectY;
		
		int newWidth = (int)(source.getWidth() * aspect);
		int newHeight = (int)(source.getHeight() * aspect);
		
		Bitmap scaledBm = Bitmap.createScaledBitmap(source, newWidth, newHeight, true);

		// Integer division happens before the float conversion, so odd differences truncate toward
		// zero, e.g. -51 / 2 = -25.
		float centerX = (actualWidth - newWidth) / 2;
		float centerY = (actualHeight - newHeight) / 2;
		
		canvas.drawBitmap(scaledBm, centerX, centerY, paint);
		
		// The input bitmap is recycled, so callers must not use it afterward.
		source.recycle();
		scaledBm.recycle();
		
		return result;  
	}

	public String getPeerId() {
		return mPeerId;
	}

	/**
	 * Must be set before execute; both values default to 0.
	 */
	public void setActualDimentions(int width, int height) {
		mActualWidth = width;
		mActualHeight = height;
	}

	public DecodeAvatarListener getDecodeListener() {
		DecodeAvatarListener result = null;
		
		if (mDecodeListenerRef != null) {
			result = mDecodeListenerRef.get();
		}
		
		return result;
	}

	public void setDecodeListener(DecodeAvatarListener decodeListener) {
		mDecodeListenerRef = new WeakReference<DecodeAvatarTask.DecodeAvatarListener>(decodeListener);
	}

	@Override
	protected void onPreExecute() {
		DecodeAvatarListener listener = getDecodeListener();
		
		if (listener != null) {
			listener.onAvatarDecodeStart();
		}
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap result = null;
		
		if (!isCancelled()) {
			String peerId = mPeerId;
			
			// Checks cancellation before and after the native fetch to skip decoding and scaling
			// work.
			if (peerId != null && !peerId.equals("") && !isCancelled()) {
				result = getAvatarByPeerIdInternal(peerId, mActualWidth, mActualHeight, mUrgent);
			}
			
			if (!isCancelled() && result != null) {
				result = postProcessBitmap(result, mActualWidth, mActualHeight);
			}
		}
		
		return result;
	}

	private Bitmap postProcessBitmap(Bitmap source, int actualWidth, int actualHeight) {
		return createScaledBitmap(source, actualWidth, actualHeight, true);
	}

	/**
	 * AsyncTask doesn't call this after cancel, so the listener then gets no finish call.
	 */
	@Override
	protected void onPostExecute(Bitmap result) {
		DecodeAvatarListener listener = getDecodeListener();
		
		if (listener != null) {
			listener.onAvatarDecodeFinish(result);
		}
	}

	public interface DecodeAvatarListener {
		
		void onAvatarDecodeStart();
		void onAvatarDecodeFinish(Bitmap decodedBitmap);
		
	}
	
}
