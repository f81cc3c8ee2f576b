/*
 * Forwards runnable posting and cancelling to one Handler built from the constructing thread's
 * Looper, so callbacks run on that thread. Delays and tokens pass through unchanged.
 */
package com.vc.security;

import android.os.Handler;

import com.vc.interfaces.ILightHandler;

public class LightHandler implements ILightHandler {

  /**
   * new Handler() binds to the current thread's Looper, so construction fails on a thread without
   * one.
   */
  private final Handler mAppHandler = new Handler();

  @Override
  public void post(Runnable r) {
    mAppHandler.post(r);
  }

  @Override
  public void removeCallbacks(Runnable r) {
    mAppHandler.removeCallbacks(r);
  }

  @Override
  public void removeCallbacksAndMessages(Object token) {
    mAppHandler.removeCallbacksAndMessages(token);
  }

  @Override
  public void postDelayed(Runnable r, long delayMillis) {
    mAppHandler.postDelayed(r, delayMillis);
  }

}
