package com.vc.intent;

/**
 * The content hint asks to move the conference pages to the given index.
 */
public class EventChangePageFromHint {
    public final int page;

    public EventChangePageFromHint(int page) {
        this.page = page;
    }
}
