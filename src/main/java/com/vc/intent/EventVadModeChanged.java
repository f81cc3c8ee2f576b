package com.vc.intent;

/**
 * Voice activity detection mode was selected or deselected.
 */
public class EventVadModeChanged {
    public final boolean isVadSelected;

    public EventVadModeChanged(boolean isVadSelected) {
        this.isVadSelected = isVadSelected;
    }
}
