package com.vc.gui.fragments;

import com.vc.gui.logic.ThemeChangeListener;

/**
 * Adds no members of its own; everything comes from CtlAppStateFragment.
 */
public class ConferenceMembersFragment extends CtlAppStateFragment implements ThemeChangeListener {
}
