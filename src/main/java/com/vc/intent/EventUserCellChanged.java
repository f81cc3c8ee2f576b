package com.vc.intent;

import com.vc.jnilib.data.GfxUserCell;

/**
 * A user cell of the video layout changed.
 */
public class EventUserCellChanged {
    public final GfxUserCell Cell;

    public EventUserCellChanged(GfxUserCell Cell) {
        this.Cell = Cell;
    }
}
