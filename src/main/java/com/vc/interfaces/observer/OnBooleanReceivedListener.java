/*
 * Callback receiving a boxed Boolean, so the value passed may be null.
 */
package com.vc.interfaces.observer;

public interface OnBooleanReceivedListener {
    void onReceived(Boolean value);
}
