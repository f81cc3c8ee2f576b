package com.vc.interfaces.observer;

/**
 * The side an OnKeyEventSupplier hands its D-pad key events to.
 */
public interface OnDpadKeyListener {
}
