package com.vc.intent;

/**
 * The number of selected attachments changed.
 */
public class EventChangingCountSelected {
    public final int selectedCount;

    public EventChangingCountSelected(int selectedCount) {
        this.selectedCount = selectedCount;
    }
}
