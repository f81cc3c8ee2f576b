/*
 * Immutable value object holding grid layout settings: two column counts, scroll direction, a
 * margin, a RelativeLayout align rule and a layout resource id. UserGridType builds one for each
 * grid variant.
 */
package com.vc.data.gui;

import com.vc.utils.log.TraceHelper;

public final class GridLayoutParams {

    public final int columnCount;
    public final int visibleColumnCount;
    public final boolean horizontalScroll;
    public final Margin layoutMargin;
    public final int alignRule;
    public final int layout;
    /**
     * When true, the constructor traces the layout id of each instance it builds.
     */
    private static boolean PRINT_LOG = false;

    public GridLayoutParams(int columnCount, int visibleColumnCount, Margin layoutMargin,
                            int alignRule, boolean horizontalScroll, int layout) {
        super();
        this.columnCount = columnCount;
        this.visibleColumnCount = visibleColumnCount;
        this.layoutMargin = layoutMargin;
        this.alignRule = alignRule;
        this.horizontalScroll = horizontalScroll;
        this.layout = layout;
        if (PRINT_LOG) {
            TraceHelper.printTraceMethodName("layout = " + layout);
        }
        // A null margin is rejected with NullPointerException after the fields are set and any
        // trace is printed, so no instance with a null margin leaves the constructor.
        if (layoutMargin == null) {
            throw new NullPointerException();
        }
    }

    @Override
    public String toString() {
        return "GridLayoutParams [columnCount=" + columnCount
                + ", visibleColumnCount=" + visibleColumnCount + ", horizontalScroll=" + horizontalScroll + ", layoutMargin="
                + layoutMargin + ", alignRule=" + alignRule + "]";
    }


}
