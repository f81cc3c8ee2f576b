/*
 * Callback told the number of the page that has become current.
 */
package com.vc.interfaces.observer;

public interface OnPageChangeListener {
    void onPageChange(int pageNumber);
}
