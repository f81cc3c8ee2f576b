/*
 * Decodes the picture named by the intent at a reduced size and shows it in a zoomable view under
 * a dimmed overlay with a fixed-aspect frame. On OK it cuts out the bitmap pixels under the frame.
 * The frame lives in view coordinates while the picture is moved by the image view's matrix, so
 * save inverts that matrix to find bitmap pixels. The bitmap is decoded once in onCreateImpl and
 * then shared by the image view and save. A failed decode, a crop that covers no pixels or a
 * failed write each end with RESULT_CANCELED.
 */
package com.vc.gui.cropimage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.vc.gui.activities.TCBaseActivity;
import com.vc.gui.views.zoom_image.ZoomImageAttacher;
import com.vc.gui.views.zoom_image.ZoomImageView;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the picture at the "image-uri" extra. The user moves and zooms the picture under a frame
 * of aspectX:aspectY; OK saves the framed part as JPEG to "save-path", scaled to outputX×outputY
 * when "scale" is set, and returns RESULT_OK with the same "save-path" extra.
 */
public class CropImage extends TCBaseActivity {

    private static final String TAG = "CropImage";
    /**
     * Longest side the picture is decoded at, to bound memory.
     */
    private static final int MAX_DECODE_SIDE = 2048;

    private ZoomImageView mImageView;
    private FrameView mFrameView;
    /**
     * Decoded once in onCreateImpl. save cuts from it, so its pixel coordinates are the ones the
     * inverted image matrix yields.
     */
    private Bitmap mBitmap;

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        Intent intent = getIntent();
        // A null bitmap here covers an unreadable stream as well as a failed decode, since decode
        // turns every exception into null.
        mBitmap = decode(Uri.parse(intent.getStringExtra("image-uri")));
        if (mBitmap == null) {
            setResult(RESULT_CANCELED);
            // Returns before any view is built. save can never run in this case because the OK
            // button does not exist.
            finish();
            return;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mImageView = new ZoomImageView(this);
        mImageView.setImageBitmap(mBitmap);
        ZoomImageAttacher attacher = new ZoomImageAttacher(mImageView);
        attacher.setScaleLevels(1f, 2f, 4f);
        root.addView(mImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Added after the image view so it is drawn over it. As a plain, non-clickable View it
        // does not consume touches, so drag and pinch gestures reach the image view below.
        mFrameView = new FrameView(this, intent.getIntExtra("aspectX", 1), intent.getIntExtra("aspectY", 1));
        root.addView(mFrameView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Added last, so the buttons sit above the frame overlay and receive their own clicks.
        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        Button ok = new Button(this);
        ok.setText(R.string.ok);
        ok.setOnClickListener(v -> save());
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    /**
     * Decodes the picture, halving it until its longer side fits MAX_DECODE_SIDE.
     */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only reads the dimensions into outWidth and outHeight and allocates
            // no pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // Only powers of two are tried. For example, 5000×3000 gives 5000 > 2048, then 2500 >
            // 2048, then 1250, so inSampleSize ends at 4 and the bitmap is about 1250×750.
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // The stream is opened again because the bounds pass has already read through the
            // first one.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            AppLogger.printStackTraceI(e);
            return null;
        }
    }

    /**
     * Maps the frame back through the image matrix to the part of the bitmap under it.
     */
    private void save() {
        Intent intent = getIntent();
        String savePath = intent.getStringExtra("save-path");
        Matrix inverse = new Matrix();
        // The image matrix maps bitmap pixels to view pixels, and both views fill the same
        // FrameLayout, so the inverse takes the frame rectangle straight into bitmap pixels. For
        // example, with scale 2 and translate (100, 50), the frame (200, 150, 600, 550) becomes
        // (50, 50, 250, 250).
        mImageView.getImageMatrix().invert(inverse);
        // Copied because mapRect rewrites the rectangle in place and getFrame returns the frame
        // view's own live rectangle.
        RectF rect = new RectF(mFrameView.getFrame());
        inverse.mapRect(rect);
        // Clamped to the bitmap, so a frame lying partly outside the picture gives a smaller crop
        // whose aspect may differ from the frame's.
        int left = Math.max(0, Math.round(rect.left));
        int top = Math.max(0, Math.round(rect.top));
        int right = Math.min(mBitmap.getWidth(), Math.round(rect.right));
        int bottom = Math.min(mBitmap.getHeight(), Math.round(rect.bottom));
        // The frame lies over no part of the picture.
        if (right <= left || bottom <= top) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Bitmap cropped = Bitmap.createBitmap(mBitmap, left, top, right - left, bottom - top);
        int outputX = intent.getIntExtra("outputX", 0);
        int outputY = intent.getIntExtra("outputY", 0);
        // Without scale, or with a non-positive output size, the crop keeps its own pixel size.
        if (intent.getBooleanExtra("scale", false) && outputX > 0 && outputY > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }
        try (OutputStream out = new FileOutputStream(savePath)) {
            // Written as JPEG at quality 90. FileOutputStream truncates any existing file at
            // savePath.
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            AppLogger.e(TAG, "Unable to save the cropped image", e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The caller gets back the same path it passed in.
        setResult(RESULT_OK, new Intent().putExtra("save-path", savePath));
        finish();
    }

    /**
     * Dims everything outside a centred frame of the given aspect that takes 80% of the view.
     */
    private static class FrameView extends View {
        /**
         * Width divided by height of the frame.
         */
        private final float mAspect;
        private final RectF mFrame = new RectF();
        private final Paint mDim = new Paint();
        private final Paint mBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();

        FrameView(Context context, int aspectX, int aspectY) {
            super(context);
            // A non-positive aspect part falls back to a square frame.
            mAspect = aspectX > 0 && aspectY > 0 ? (float) aspectX / aspectY : 1f;
            // Black at partial alpha, used for the area outside the frame.
            mDim.setColor(0x99000000);
            mBorder.setColor(Color.WHITE);
            mBorder.setStyle(Paint.Style.STROKE);
            // Two density-independent pixels.
            mBorder.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        }

        RectF getFrame() {
            return mFrame;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Fits the widest frame of the aspect inside 80% of each side. For example, w=1000,
            // h=1500, aspect 1 gives 800×800 at (100, 350, 900, 1150). With w=2000, h=1000 the
            // first try is 1600 tall, which exceeds 800, so the frame becomes 800×800.
            float width = w * 0.8f;
            float height = width / mAspect;
            if (height > h * 0.8f) {
                height = h * 0.8f;
                width = height * mAspect;
            }
            mFrame.set((w - width) / 2, (h - height) / 2, (w + width) / 2, (h + height) / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            mPath.reset();
            // Even-odd fill counts the frame area twice, leaving it as a hole, so only the area
            // around the frame is dimmed.
            mPath.setFillType(Path.FillType.EVEN_ODD);
            mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            mPath.addRect(mFrame, Path.Direction.CW);
            canvas.drawPath(mPath, mDim);
            canvas.drawRect(mFrame, mBorder);
        }
    }
}
