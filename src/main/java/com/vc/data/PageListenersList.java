/*
 * Holds page-change listeners in registration order and passes a page number to each of them; null
 * entries are skipped and duplicates are called once per registration.
 */
package com.vc.data;

import com.vc.interfaces.observer.OnPageChangeListener;

import java.util.ArrayList;

public class PageListenersList {
    private ArrayList<OnPageChangeListener> pageChangeListenersList = new ArrayList<>();

    public void add(OnPageChangeListener pageChangeListener) {
        pageChangeListenersList.add(pageChangeListener);
    }

    public void clearPageChangeListeners() {
        pageChangeListenersList.clear();
    }

    public void reportPageNumberIfNeed(int pn) {
        for (OnPageChangeListener listener : pageChangeListenersList) {
            if (listener != null) {
                listener.onPageChange(pn);
            }
        }
    }
}
