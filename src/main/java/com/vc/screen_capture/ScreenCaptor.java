/*
 * Mirrors the default display into an ImageReader through a MediaProjection virtual display and
 * hands each frame's pixel buffer to the native engine. start() creates a dedicated handler
 * thread. Recording, resizing and stopping are posted to that thread, and frame callbacks are
 * delivered on it, so the reader, the virtual display and the size fields are touched from one
 * thread. stop() and resize() depend on start() having created the handler first. mRunning gates
 * frame delivery and makes teardown happen once.
 */
package com.vc.screen_capture;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

import com.vc.hwlib.video.VideoSize;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.VCEngine;
import com.vc.utils.ConcurrencyUtils;
import com.vc.utils.log.AppLogger;

import java.util.concurrent.atomic.AtomicBoolean;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScreenCaptor {

    private static final String TAG = "ScreenCaptor";

    /**
     * Each pixel takes four bytes in a single plane, so the first plane holds the whole frame that
     * is passed to native code.
     */
    private static final int IMAGE_FORMAT = PixelFormat.RGBA_8888;
    private static final int VIDEO_FRAME_RATE = 30;
    /**
     * The reader holds at most five frames at once; each acquired image is closed after native
     * delivery to give its slot back.
     */
    private static final int MAX_IMAGES = 5;

    /**
     * getSuitableSize snaps each captured dimension to one of these two values.
     */
    private static final VideoSize OPTIMAL_SIZE = new VideoSize(1080, 1920);

    private final MediaProjection mMediaProjection;
    private ImageReader mImageReader;
    private VirtualDisplay mVirtualDisplay;
    private int mScreenDensity;
    private int mWidthPixels;
    private int mHeightPixels;

    private HandlerThread mHandlerThread;
    private Handler mScreenCaptureHandler;

    /**
     * Set once output is configured and cleared by stopRecording; frames that arrive while it is
     * false are dropped.
     */
    private AtomicBoolean mRunning = new AtomicBoolean();

    ScreenCaptor(MediaProjection projection) {
        mMediaProjection = projection;
    }

    /**
     * Must be called before stop() or resize(), which post to the handler created here.
     */
    public void start() {
        startBackgroundThread();
        mScreenCaptureHandler.post(this::startRecording);
    }

    public void stop() {
        mScreenCaptureHandler.post(this::stopRecording);
    }

    public void resize() {
        mScreenCaptureHandler.post(this::resizeVideo);
    }

    /**
     * Keeps the virtual display and the projection, builds a new reader at the current screen size
     * and points the display at its surface. Before capture has created the display there is
     * nothing to do.
     */
    private void resizeVideo() {
        if (null == mVirtualDisplay) {
            return;
        }
        // Passing true closes only the old reader and leaves the display and projection alive for
        // reuse.
        stopVideoTransfer(true);
        obtainScreenCharacteristics();
        mVirtualDisplay.resize(mWidthPixels, mHeightPixels, mScreenDensity);
        // Reconfiguring turns native screen sharing mode back on, which stopVideoTransfer has just
        // turned off.
        configureOutput(true);
    }

    private void startBackgroundThread() {
        mHandlerThread = new HandlerThread("ScreenCaptor");
        mHandlerThread.start();
        mScreenCaptureHandler = new Handler(mHandlerThread.getLooper());
    }

    private void startRecording() {
        AppLogger.i(TAG, "isMainThread = " + ConcurrencyUtils.isMainThread());

        // A second start posted before a stop is ignored.
        if (mRunning.get()) {
            return;
        }
        obtainScreenCharacteristics();
        configureOutput(false);
        mRunning.set(true);
    }

    private void obtainScreenCharacteristics() {
        final DisplayMetrics metrics = getDisplayMetrics();
        if (null == metrics) {
            throw new IllegalStateException("Display Metrics must be non-null");
        }
        mWidthPixels = getSuitableSize(metrics.widthPixels);
        mHeightPixels = getSuitableSize(metrics.heightPixels);
        mScreenDensity = metrics.densityDpi;
    }

    /**
     * Snaps a dimension to 1080 or 1920: 720 gives 1080, 2340 gives 1920, and exactly 1080 stays
     * 1080. Each axis is handled on its own, so a 1080x2340 screen becomes 1080x1920.
     */
    private int getSuitableSize(int size) {
        if (size > OPTIMAL_SIZE.X) {
            return OPTIMAL_SIZE.Y;
        }
        return OPTIMAL_SIZE.X;
    }

    private DisplayMetrics getDisplayMetrics() {
        // Returns null if the window service or the default display is unavailable;
        // obtainScreenCharacteristics turns that into an exception.
        final WindowManager wm = (WindowManager) VCEngine.appInfo().getAppCtx().getSystemService(Context.WINDOW_SERVICE);
        if (null == wm) {
            return null;
        }
        final Display display = wm.getDefaultDisplay();
        if (null == display) {
            return null;
        }
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics;
    }

    private void configureOutput(boolean isVirtualDisplayExists) {
        configureJni();
        // Each call builds a fresh reader at the snapped size.
        mImageReader = ImageReader.newInstance(mWidthPixels, mHeightPixels, IMAGE_FORMAT, MAX_IMAGES);
        if (isVirtualDisplayExists) {
            mVirtualDisplay.setSurface(mImageReader.getSurface());
        } else {
            // Runs on first start only: the display auto-mirrors the screen into the reader
            // surface, with no callback or handler.
            createVirtualDisplay();
        }
        addOnImageAvailableListener();
    }

    /**
     * Re-sends screen sharing mode to native code on the caller's thread, not the capture thread;
     * the presenter reaches it after a phone call ends.
     */
    public void updateJNIFormat() {
        configureJni();
    }

    private void configureJni() {
        JniMethodConvention jniLib = VCEngine.getManagers().getAppLogic().getJniManager();
        jniLib.SetScreenSharingMode(true);
    }

    private void createVirtualDisplay() {
        mVirtualDisplay = mMediaProjection.createVirtualDisplay(TAG,
                mWidthPixels, mHeightPixels, mScreenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mImageReader.getSurface(), null, null);
    }

    private void addOnImageAvailableListener() {
        mImageReader.setOnImageAvailableListener(imageReader -> {
            // Shares the lock with stopRecording, so a frame is not forwarded while the reader is
            // being torn down.
            synchronized (this) {
                if (!mRunning.get()) {
                    return;
                }
                // Takes the newest frame and discards older queued ones, so native code sees only
                // the latest screen when it falls behind.
                final Image image = imageReader.acquireLatestImage();
                if (null == image) {
                    return;
                }
                Image.Plane[] planes = obtainPlanesIfImageIsValid(image);
                if (null == planes || planes.length <= 0) {
                    return;
                }
                // Only the first plane is sent. Its pixel and row strides go with it so native
                // code can step over any row padding beyond width times four bytes.
                VCEngine.getManagers().getAppLogic().getJniManager()
                        .OnVideoScreenImageReady(planes[0].getBuffer(), image.getWidth(), image.getHeight(),
                                planes[0].getPixelStride(), planes[0].getRowStride(), image.getFormat());
                // Closing returns the image's slot to the reader; without it, acquisition stops
                // once five images are held.
                image.close();
            }
        }, mScreenCaptureHandler);
    }

    /**
     * Returns null instead of throwing when the reader was closed or the image became invalid
     * between acquiring and reading it.
     */
    private Image.Plane[] obtainPlanesIfImageIsValid(Image image) {
        Image.Plane[] planes = null;
        try {
            planes = image.getPlanes();
        } catch (IllegalStateException e) {
            // source is closed or image is invalid
            AppLogger.printStackTraceI(e);
        }
        return planes;
    }

    private synchronized void stopRecording() {
        // Atomically flips running to false, so only the first of repeated stops does the
        // teardown.
        if (!mRunning.compareAndSet(true, false)) {
            return;
        }
        if (null == mImageReader) {
            return;
        }
        // Full teardown releases the virtual display and stops the projection, so capturing again
        // needs a new projection.
        stopVideoTransfer(false);
        stopBackgroundThread();
    }

    private void stopVideoTransfer(boolean resize) {
        VCEngine.getManagers().getAppLogic().getJniManager().SetScreenSharingMode(false);
        if (!resize) {
            mVirtualDisplay.release();
            mMediaProjection.stop();
        }
        // The listener is removed before closing, so no callback reaches a closed reader.
        mImageReader.setOnImageAvailableListener(null, null);
        mImageReader.close();
    }

    private void stopBackgroundThread() {
        if (null == mHandlerThread) {
            return;
        }
        // quitSafely lets messages that are already queued run before the looper ends.
        mHandlerThread.quitSafely();
        try {
            // stopRecording runs on the capture thread when stop() posts it, and a join there
            // would wait on itself forever, so the join and the field clearing are skipped.
            if (Thread.currentThread() != mHandlerThread) {
                mHandlerThread.join();
                mHandlerThread = null;
                mScreenCaptureHandler = null;
            }
        } catch (InterruptedException e) {
            AppLogger.printStackTraceI(e);
        }
    }
}
