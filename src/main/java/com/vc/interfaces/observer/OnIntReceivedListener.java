/*
 * Callback receiving a boxed Integer, so the value passed may be null.
 */
package com.vc.interfaces.observer;

public interface OnIntReceivedListener {
    void onReceived(Integer value);
}
