/*
 * Callback with no arguments, told when an action has finished.
 */
package com.vc.interfaces.observer;

public interface OnActionFinished {
    void onActionFinished();
}
