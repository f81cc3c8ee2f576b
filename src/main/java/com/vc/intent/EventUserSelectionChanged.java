package com.vc.intent;

import com.vc.jnilib.data.GfxUserCell;

/**
 * The selected user cell of the video layout changed.
 */
public class EventUserSelectionChanged {
    public final GfxUserCell Cell;

    public EventUserSelectionChanged(GfxUserCell Cell) {
        this.Cell = Cell;
    }
}
