/*
 * Returns a FragmentActivity through a single get() call.
 */
package com.vc.interfaces;

import androidx.fragment.app.FragmentActivity;

public interface GetActivityDelegate {
    FragmentActivity get();
}
