/*
 * Drives screen sharing from intent actions. ACTION_START_SHARING asks for screen-capture
 * permission through ScreenCaptureViewDelegate. ACTION_STOP_SHARING closes a running session,
 * shows a snackbar offering to continue and moves the task to the back. The delegate and the
 * ScreenCapturePresenter singleton are wired to each other in onCreate, and the delegate also
 * observes this activity's lifecycle. The permission result comes back in onActivityResult, where
 * a refusal stops ScreenCaptureService, as onDestroy also does.
 */
package com.vc.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.model.VCEngine;
import com.vc.screen_capture.ScreenCapturePresenter;
import com.vc.screen_capture.ScreenCaptureService;
import com.vc.screen_capture.ScreenCaptureViewDelegate;
import com.vc.utils.SnackbarHeightSolver;
import com.vc.videochat.R;

public class ScreenSharingActivity extends AppCompatActivity {

    private ScreenCaptureViewDelegate mScreenCaptureView;
    private ScreenCapturePresenter mScreenCapturePresenter;
    /**
     * Intent actions checked in onCreate; any other action gets only the setup.
     */
    public static String ACTION_START_SHARING = "ACTION_START_SHARING";
    public static String ACTION_STOP_SHARING = "ACTION_STOP_SHARING";

    public ScreenSharingActivity() {
        // Created at construction so that onCreate can wire it before any action is handled.
        this.mScreenCaptureView = new ScreenCaptureViewDelegate(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        configureScreenCapture();

        if(getIntent().getAction().equals(ACTION_START_SHARING)){
            mScreenCaptureView.requestMediaProjection();
        } else if(getIntent().getAction().equals(ACTION_STOP_SHARING)){
            closeScreenCaptureSessionIfNeed();
        }
    }

    @RequiresApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    private void configureScreenCapture() {
        // The presenter is a shared singleton; setView points it at this activity's delegate, and
        // the delegate is given the presenter in turn.
        mScreenCapturePresenter = ScreenCapturePresenter.getInstance();
        applyScreenCaptureContract();
        getLifecycle().addObserver(mScreenCaptureView);
    }

    @RequiresApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    private void applyScreenCaptureContract() {
        mScreenCapturePresenter.setView(mScreenCaptureView);
        mScreenCaptureView.setPresenter(mScreenCapturePresenter);
    }

    @RequiresApi(api = android.os.Build.VERSION_CODES.LOLLIPOP)
    public void closeScreenCaptureSessionIfNeed(){
        // Only a non-idle presenter is closed; for an idle one the call does nothing, not even
        // show the snackbar.
        if (!mScreenCapturePresenter.isIdle()) {
            mScreenCapturePresenter.closeSession();
            showStopSharingSnackBar();
            moveTaskToBack(true);
        }
    }

    private void showStopSharingSnackBar(){
        View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        Snackbar snackbar = Snackbar.make(rootView, getString(R.string.screen_sharing_has_been_stopped), Snackbar.LENGTH_LONG);
        // Continue calls requestMediaProjection again, just as ACTION_START_SHARING does.
        snackbar.setAction(getResources().getString(R.string.title_continue_btn), v -> mScreenCaptureView.requestMediaProjection());
        snackbar.setActionTextColor(ContextCompat.getColor(getApplicationContext(), R.color.accent_orange_color));
        solveSnackbarHeight(snackbar);
        snackbar.show();
    }

    private void solveSnackbarHeight(Snackbar snackbar){
        View snackbarView = snackbar.getView();
        int navbarHeight = SnackbarHeightSolver.getNavigationBarSize().y;
        FrameLayout.LayoutParams parentParams = ((FrameLayout.LayoutParams) snackbarView.getLayoutParams());
        // A bottom margin of minus the navigation bar height moves the snackbar down by that
        // height: a 48 px bar gives a margin of -48. The cast expects FrameLayout layout params.
        parentParams.setMargins(0, 0, 0, 0 - navbarHeight);
        snackbarView.setLayoutParams(parentParams);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 is handled. A result other than RESULT_OK stops
        // ScreenCaptureService, reports the refusal to the delegate and finishes; RESULT_OK passes
        // the result on and shows a toast that video is paused while sharing.
        switch (requestCode) {
            case 1:
                if (resultCode != RESULT_OK) {
                    VCEngine.appInfo().getAppCtx().stopService(new Intent(VCEngine.appInfo().getAppCtx(), ScreenCaptureService.class));
                    mScreenCaptureView.onScreenCapturingDenied();
                    finish();
                    return;
                }
                mScreenCaptureView.onScreenCapturingConfirmed(requestCode, resultCode, data);
                AlertGenerator.showToast(getString(R.string.video_is_paused_during_screen_sharing));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ScreenCaptureService whenever the activity is destroyed, whether or not sharing
        // had started.
        VCEngine.appInfo().getAppCtx().stopService(new Intent(VCEngine.appInfo().getAppCtx(), ScreenCaptureService.class));
    }
}
