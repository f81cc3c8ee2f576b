package com.vc.intent;

import android.view.View;

/**
 * The renderers must be hidden or shown again.
 */
public class EventHideShowRender {
    public final boolean hide;
    public final View view;

    public EventHideShowRender(boolean hide, View view) {
        this.hide = hide;
        this.view = view;
    }
}
