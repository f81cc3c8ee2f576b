/*
 * Immutable event carrying the index of the newly selected page.
 */
package com.vc.intent;

/**
 * Another page was selected.
 */
public class EventDotsSelectedChanged {
    public final int selected;

    public EventDotsSelectedChanged(int selected) {
        this.selected = selected;
    }
}
