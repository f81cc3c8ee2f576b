/*
 * Declares capture session operations: service binding and unbinding, binder handling,
 * configuration from an activity result, and starting capture.
 */
package com.vc.screen_capture.interfaces;

import android.content.Intent;
import android.os.IBinder;

public interface ICaptureSession {
  void startCapturing();
  
  void bindService();
  
  void unbindService();
  
  void handleServiceConnection(IBinder service);
  
  void configure(int resultCode, Intent data);
}
