/*
 * Immutable holder of four pixel margins, set once by the constructor; toString prints them as
 * labelled fields in the same left, top, right, bottom order.
 */
package com.vc.data.gui;

/**
 * Margins in pixels, in the order left, top, right, bottom.
 */
public final class Margin {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public Margin(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public String toString() {
        return "Margin [left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + "]";
    }
}
