package com.vc.intent;

import com.vc.data.enums.CallVideoMode;

/**
 * The call video mode changed.
 */
public class EventVideoModeChange {
    public final CallVideoMode toMode;

    public EventVideoModeChange(CallVideoMode toMode) {
        this.toMode = toMode;
    }
}
