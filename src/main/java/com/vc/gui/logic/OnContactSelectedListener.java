package com.vc.gui.logic;

import java.util.Set;

/**
 * Told by the member pickers each time the set of selected contact ids changes.
 */
public interface OnContactSelectedListener {
    void onSelectedUpdated(Set<String> selected);
}
