/*
 * Empty fragment type combining the app-state fragment base with theme-change listening.
 */
package com.vc.gui.fragments;

import com.vc.gui.logic.ThemeChangeListener;

public class AddUsersToConferenceAbstractFragment extends CtlAppStateFragment implements ThemeChangeListener {

}
