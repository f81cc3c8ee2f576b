/*
 * Base class for managers of the floating conference overlay. Subclasses create and show the
 * overlay view and handle preview and GFX switching. This class keeps the shared flags and swaps
 * the overlay for a full-screen drawing canvas. setDrawMode(true) removes the overlay view from
 * the WindowManager, adds a translucent canvas window and then asks the subclass to show the
 * overlay again with the stored activity. setDrawMode(false) and stopScreenSharing remove the
 * canvas. Screen sharing starts and stops through actions sent to ScreenSharingActivity.
 */
package com.vc.gui.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.view.WindowManager;

import com.vc.gui.activities.ScreenSharingActivity;
import com.vc.gui.views.OverlayConferenceActionList;
import com.vc.gui.views.OverlayConferenceView;
import com.vc.gui.views.OverlayViewCanvas;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;

import java.util.List;

public abstract class OverlayConferenceViewManager {

    /**
     * Shared slot for a subclass instance. Nothing in this class assigns it.
     */
    protected static OverlayConferenceViewManager instance = null;

    public abstract void showConferenceOverlayView(Activity context);

    /**
     * Empty by default. Subclasses that have an action list override these.
     */
    public void showConferenceActionList() {
    }

    public void hideConferenceActionList() {
    }

    protected OverlayConferenceView overlayConferenceView;
    protected OverlayViewCanvas overlayViewCanvas;
    protected OverlayConferenceActionList overlayActionsList;

    public abstract void setTouchListener();
    public abstract void hideConferenceOverlayView();
    public abstract void updateInVoiceList(List<String> aList);

    public void initiateScreenSharing() {
        Intent intent = new Intent(VCEngine.appInfo().getAppCtx(), ScreenSharingActivity.class);
        intent.setAction(ScreenSharingActivity.ACTION_START_SHARING);
        // Required because the activity is started from the application context rather than from
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VCEngine.appInfo().getAppCtx().startActivity(intent);
    }

    public void stopScreenSharing() {
        // The canvas window is removed before the stop request is sent.
        hideCanvas();
        Intent intent = new Intent(VCEngine.appInfo().getAppCtx(), ScreenSharingActivity.class);
        intent.setAction(ScreenSharingActivity.ACTION_STOP_SHARING);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VCEngine.appInfo().getAppCtx().startActivity(intent);
    }

    protected boolean isMinimized;
    protected boolean isSharing;
    protected boolean isDrawMode;
    protected boolean isPreview;
    /**
     * Kept only for callers of getVideoZone and setVideoZone. Nothing else in this class reads it.
     */
    private Rect videoZone;

    public abstract void onScreenCaptureSwitched(boolean isOn);


    public OverlayConferenceViewManager() {
    }

    public boolean isMinimized() {
        return isMinimized;
    }

    public void setMinimized(boolean minimized) {
        isMinimized = minimized;
    }

    public boolean isSharing() {
        return isSharing;
    }

    public void setSharing(boolean sharing) {
        isSharing = sharing;
    }

    public boolean isDrawMode() {
        return isDrawMode;
    }

    public OverlayViewCanvasBrushColorConfig getCurrentColorConfig() {
        // With no canvas open, the first brush is reported.
        return overlayViewCanvas != null ? overlayViewCanvas.getColorConfig() : OverlayViewCanvasBrushColorConfig.BRUSH_1;
    }

    public OverlayViewCanvasBrushSizeConfig getCurrentSizeConfig() {
        return overlayViewCanvas != null ? overlayViewCanvas.getSizeConfig() : OverlayViewCanvasBrushSizeConfig.BRUSH_1;
    }

    public void setCurrentColorConfig(OverlayViewCanvasBrushColorConfig colorConfig) {
        // Call only while the canvas is shown. The getters above fall back to BRUSH_1 instead.
        overlayViewCanvas.setColorConfig(colorConfig);
    }

    public void setCurrentSizeConfig(OverlayViewCanvasBrushSizeConfig sizeConfig) {
        overlayViewCanvas.setSizeConfig(sizeConfig);
    }

    /**
     * The flag is set even when showCanvas does nothing because there is no overlay view or a
     * canvas already exists.
     */
    public void setDrawMode(boolean drawMode) {
        isDrawMode = drawMode;
        if (drawMode) {
            showCanvas();
        }
        else {
            hideCanvas();
        }
    }

    public boolean isPreview() {
        return isPreview;
    }

    public void switchVideoSource() {
        // Toggles on each call. It starts false, so the first call switches to preview.
        isPreview = !isPreview;
        AppLogger.d("calculate_size", "switch preview; isPreview: " + isPreview);
        if (isPreview) {
            switchToPreview();
        } else {
            switchToGFX();
        }
    }

    public abstract void switchToPreview();

    public abstract void switchToGFX();

    public void showCanvas() {
        // Runs only when the overlay view is up and no canvas exists, so repeated calls add at
        // most one canvas.
        if (overlayConferenceView != null && overlayViewCanvas == null) {
            WindowManager windowManager = (WindowManager)VCEngine.appInfo().getAppCtx().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(overlayConferenceView);
            // Paused and nulled after removal. showConferenceOverlayView is then called with the
            // stored activity at the end.
            overlayConferenceView.onPause();
            overlayConferenceView = null;
            overlayViewCanvas = new OverlayViewCanvas(VCEngine.appInfo().getAppCtx());
            int LAYOUT_FLAG;
            // Android O and later require TYPE_APPLICATION_OVERLAY for windows drawn over other
            // apps. Older versions use TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
            }
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    LAYOUT_FLAG,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );

            windowManager.addView(overlayViewCanvas, params);
            showConferenceOverlayView(context);
        }
    }

    public void clearCanvas() {
        if (overlayViewCanvas != null) {
            overlayViewCanvas.clear();
        }
    }

    /**
     * Does nothing when no canvas is open, which lets stopScreenSharing call it unconditionally.
     */
    public void hideCanvas() {
        if (overlayViewCanvas != null) {
            WindowManager windowManager = (WindowManager) VCEngine.appInfo().getAppCtx().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(overlayViewCanvas);
            overlayViewCanvas = null;
        }
    }

    /**
     * Not assigned in this class. showCanvas passes it to showConferenceOverlayView.
     */
    protected Activity context;

    public Rect getVideoZone() {
        return videoZone;
    }

    public void setVideoZone(Rect videoZone) {
        this.videoZone = videoZone;
    }
}
