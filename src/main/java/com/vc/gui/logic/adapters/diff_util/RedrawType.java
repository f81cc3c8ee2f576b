package com.vc.gui.logic.adapters.diff_util;

/**
 * Integer payload codes returned by CallHistoryDiffUtil to say how a changed row is redrawn.
 */
public class RedrawType {
    public static final int REDRAW_ITEM = 12;
    public static final int UPDATE_CHILD = 13;
    public static final int UPDATE_ANOTHER_CHILD = 17;
}
