package com.vc.gui.logic;

import java.util.List;

/**
 * Receives the contact ids chosen in FragmentAddUsers when the user confirms.
 */
public interface UserSelectedCallback {
    void onSelected(List<String> selected);
}
