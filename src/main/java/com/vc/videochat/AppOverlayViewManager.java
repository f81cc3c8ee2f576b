/*
 * Shows the conference in a 120 dp square overlay window that sits over other apps, and forwards
 * conference updates to it while it exists. showConferenceOverlayView creates the view and its
 * layout params, adds them to the window manager and installs the touch handler. That handler
 * moves the window by editing the same params, and brings the call activity back on a tap.
 * hideConferenceOverlayView removes the window and clears the view reference. The view, the
 * context and the mode flags are base-class fields shared by these methods. Each forwarding method
 * checks the view for null, since it exists only between show and hide.
 */
package com.vc.videochat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.vc.gui.logic.OverlayConferenceViewManager;
import com.vc.gui.views.OverlayConferenceView;
import com.vc.model.ActivitySwitcher;
import com.vc.model.VCEngine;

import java.util.List;

/**
 * Floating window that keeps the conference on screen while the call screen is in the
 * background. It can be dragged; a tap brings the call screen back.
 */
public class AppOverlayViewManager extends OverlayConferenceViewManager {

    /**
     * The same object that was passed to addView. The touch handler edits its x and y in place and
     * then pushes them with updateViewLayout. It is not cleared on hide.
     */
    private WindowManager.LayoutParams mParams;

    /**
     * Creates the instance in the base class's static field on the first call. Later calls return
     * that same object.
     */
    public static OverlayConferenceViewManager getInstance() {
        if (instance == null) {
            instance = new AppOverlayViewManager();
        }
        return instance;
    }

    private WindowManager getWindowManager() {
        // Uses the application context, so the window is not tied to the activity passed to show.
        return (WindowManager) VCEngine.appInfo().getAppCtx().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Does nothing while the window is already shown.
     */
    @Override
    public void showConferenceOverlayView(Activity activity) {
        // The activity is stored even when the window already exists, so a repeated call updates
        // the context without adding a second window.
        context = activity;
        if (overlayConferenceView != null) {
            return;
        }
        overlayConferenceView = new OverlayConferenceView(VCEngine.appInfo().getAppCtx());
        int size = (int) VCEngine.appInfo().getGuiHelper().convertDpToPx(120);
        // From Android 8.0 on, app overlays must use TYPE_APPLICATION_OVERLAY, and older versions
        // use TYPE_PHONE. FLAG_NOT_FOCUSABLE sends key input and touches outside the window to the
        // windows behind it.
        mParams = new WindowManager.LayoutParams(size, size,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With top-start gravity, x and y are offsets from the top-start corner. Both start at 0,
        // and the drag arithmetic adds to them.
        mParams.gravity = Gravity.TOP | Gravity.START;
        getWindowManager().addView(overlayConferenceView, mParams);
        // The listener reads mParams, so it is installed only after the params exist.
        setTouchListener();
        isMinimized = true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setTouchListener() {
        overlayConferenceView.setOnTouchListener(new View.OnTouchListener() {
            private float mDownX, mDownY;
            private int mStartX, mStartY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are used because the view itself moves while
                        // dragging, which would make view-relative coordinates drift.
                        mDownX = event.getRawX();
                        mDownY = event.getRawY();
                        mStartX = mParams.x;
                        mStartY = mParams.y;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // The new position is the start position plus the finger's total travel
                        // since ACTION_DOWN. For example, a window at (100, 50) dragged 30 px
                        // right and 10 px up ends at (130, 40).
                        mParams.x = mStartX + (int) (event.getRawX() - mDownX);
                        mParams.y = mStartY + (int) (event.getRawY() - mDownY);
                        getWindowManager().updateViewLayout(v, mParams);
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Only the release point is compared with the press point, on both axes. A
                        // release within the touch slop of where the press began counts as a tap.
                        int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                        if (Math.abs(event.getRawX() - mDownX) < slop && Math.abs(event.getRawY() - mDownY) < slop) {
                            openCallScreen();
                        }
                        return true;
                }
                // Other actions, such as ACTION_CANCEL, are not consumed, and the window stays
                // where the last move left it.
                return false;
            }
        });
    }

    private void openCallScreen() {
        Context ctx = VCEngine.appInfo().getAppCtx();
        Intent intent = new Intent(ctx, VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CALL));
        // NEW_TASK is needed to start an activity from the application context. REORDER_TO_FRONT
        // brings an existing call activity forward instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ctx.startActivity(intent);
    }

    /**
     * Removes the window and any drawing canvas; does nothing when neither is shown.
     */
    @Override
    public void hideConferenceOverlayView() {
        // The canvas and the draw mode are reset first, even when no overlay view exists.
        hideCanvas();
        isDrawMode = false;
        if (overlayConferenceView != null) {
            // The view is removed from the window manager before it is paused. The reference is
            // then cleared so that the next show builds a fresh view.
            getWindowManager().removeView(overlayConferenceView);
            overlayConferenceView.onPause();
            overlayConferenceView = null;
        }
        isMinimized = false;
    }

    @Override
    public void showConferenceActionList() {
        if (overlayConferenceView != null) {
            overlayConferenceView.showConferenceActionsList();
        }
    }

    @Override
    public void hideConferenceActionList() {
        if (overlayConferenceView != null) {
            overlayConferenceView.hideConferenceActionsList();
        }
    }

    @Override
    public void updateInVoiceList(List<String> aList) {
        if (overlayConferenceView != null) {
            // Only the size of the list reaches the view.
            overlayConferenceView.interlocutorCountUpdated(aList.size());
        }
    }

    @Override
    public void onScreenCaptureSwitched(boolean isOn) {
        // The sharing flag is recorded even when no window is shown.
        isSharing = isOn;
        if (overlayConferenceView != null) {
            overlayConferenceView.onScreenCaptureSwitched(isOn);
        }
    }

    @Override
    public void switchToPreview() {
        if (overlayConferenceView != null) {
            overlayConferenceView.onSwitchToPreview();
        }
    }

    @Override
    public void switchToGFX() {
        if (overlayConferenceView != null) {
            overlayConferenceView.onSwitchToInterlocutorVideo();
        }
    }
}
