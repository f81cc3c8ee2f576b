package com.vc.interfaces;

import android.view.View;

/**
 * An attach page with its own toolbar, built on demand and dropped by removeToolbar.
 */
public interface ToolbarViewHolder {
    View getToolbar();

    void removeToolbar();
}
