package com.vc.intent;

import com.vc.jnilib.data.GfxLayout;

/// carries a layout update from gfx
public class EventGfxLayout {
    private GfxLayout mLayout;

    /**
     * The layout reference is kept, and GetLayout returns that same object.
     */
    public EventGfxLayout(GfxLayout layout) {
        mLayout = layout;
    }

    public GfxLayout GetLayout() {
        return mLayout;
    }


}
