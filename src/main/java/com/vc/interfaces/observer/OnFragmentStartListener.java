package com.vc.interfaces.observer;

/**
 * Told when a fragment has started.
 */
public interface OnFragmentStartListener {
    void onFragmentStart();
}
