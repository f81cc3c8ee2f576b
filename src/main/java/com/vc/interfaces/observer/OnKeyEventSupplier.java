/*
 * Pairs a settable OnDpadKeyListener with a method for pushing KeyEvents in.
 */
package com.vc.interfaces.observer;

import android.view.KeyEvent;

public interface OnKeyEventSupplier
{
    void setListener(OnDpadKeyListener listener);

    void sendKeyEvent(KeyEvent event);
}
