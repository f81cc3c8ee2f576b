package com.vc.interfaces;

/**
 * Host activity of a fragment that may show or hide the drawer toggle.
 */
public interface OnFragmentIteractionListener {
    void showDrawerToggle(boolean isShow);
}
