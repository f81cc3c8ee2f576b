package com.vc.gui.fragments;

/**
 * Declares no members; all of its behaviour comes from CtlAppStateFragment.
 */
public class FragmentCreateConference extends CtlAppStateFragment {
}
