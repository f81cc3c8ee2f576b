/*
 * Five fixed brush presets for the overlay canvas, each pairing a size value (10, 20, 30, 40 or
 * 50, in declaration order) with the drawable resource shown as its icon.
 */
package com.vc.gui.logic;

import com.vc.videochat.R;

public enum OverlayViewCanvasBrushSizeConfig {
    BRUSH_1(10,R.drawable.ic_brush1),
    BRUSH_2(20,R.drawable.ic_brush2),
    BRUSH_3(30,R.drawable.ic_brush3),
    BRUSH_4(40,R.drawable.ic_brush4),
    BRUSH_5(50,R.drawable.ic_brush5);

    private int size;

    private int icon;

    OverlayViewCanvasBrushSizeConfig(int size, int icon) {
        this.size=size;
        this.icon=icon;
    }

    public int getSize() {
        return size;
    }

    public int getIcon() {
        return icon;
    }

}
