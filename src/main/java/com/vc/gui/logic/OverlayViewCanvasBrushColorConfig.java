/*
 * Five brush colours for the overlay drawing canvas. Each constant stores a colour resource id
 * that getColor returns, and BRUSH_1 is the manager's fallback.
 */
package com.vc.gui.logic;

import com.vc.videochat.R;

public enum OverlayViewCanvasBrushColorConfig {
    BRUSH_1(R.color.BackgroundBlackColor),
    BRUSH_2(R.color.Accent_2),
    BRUSH_3(R.color.TextBlueColor),
    BRUSH_4(R.color.Green_Conferendo),
    BRUSH_5(R.color.OrangeRed);


    private int color_2;

    OverlayViewCanvasBrushColorConfig(int color_2) {
        this.color_2 = color_2;
    }

    public int getColor() { return color_2;}
}
