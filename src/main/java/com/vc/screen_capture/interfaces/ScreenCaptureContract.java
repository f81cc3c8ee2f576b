/*
 * Defines both sides of screen capture. A View, which is also a lifecycle observer, requests media
 * projection, receives its result, reports denial and switches camera use on or off. A Projection
 * presenter creates, configures, opens and closes sessions and reports whether it is idle. Each
 * side receives the other through setPresenter and setView.
 */
package com.vc.screen_capture.interfaces;

import android.content.Intent;

import androidx.lifecycle.LifecycleObserver;

import com.vc.gui.dialogs.AlertGenerator;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

public interface ScreenCaptureContract {
  interface View extends LifecycleObserver {
    int MEDIA_PROJECTION_REQUEST_CODE = 1;
    int COLLAPSING_WINDOW_DELAY = 1500;
    
    void setPresenter(Projection presenter);
    
    void requestMediaProjection();
    
    void onScreenCapturingConfirmed(int requestCode, int resultCode, Intent data);
    
    /**
     * By default, denial only shows a toast with a localized message read from the application
     * context; implementers can override it.
     */
    default void onScreenCapturingDenied() {
      AlertGenerator.showToast(VCEngine.appInfo().getAppCtx().getString(R.string.screen_capture_was_denied));
    }
    
    void disableCameraUsage();
    
    void enableCameraUsage();
  
    void moveTaskToBack();
  }
  
  interface Projection {
    void setView(View view);
    
    void createNewSession();
    
    void closeSession();
    
    Intent createCaptureIntent();
    
    void configureSession(int resultCode, Intent data);
    
    void openSession();
    
    void applyScreenPowerLock(boolean activityResumed);
    
    boolean isIdle();
  }
}
