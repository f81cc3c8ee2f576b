/*
 * Dialer footer fragment whose getNumber returns an empty string; setNumber and hideWithAnimation
 * have empty bodies.
 */
package com.vc.gui.fragments;

import android.view.animation.Animation;

public class FragmentDialerFooter extends CtlAppStateFragment {

	public String getNumber() {
		return "";
	}

	public void setNumber(String number) {
	}

	public void hideWithAnimation(Animation.AnimationListener listener) {
	}
}
