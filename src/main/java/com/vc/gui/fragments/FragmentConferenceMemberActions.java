/*
 * Conference member actions fragment with theme-listener support and a protected peer id.
 */
package com.vc.gui.fragments;

import com.vc.gui.logic.ThemeChangeListener;

public class FragmentConferenceMemberActions extends CtlAppStateFragment
	implements ThemeChangeListener {

	protected String mPeerId;
}
