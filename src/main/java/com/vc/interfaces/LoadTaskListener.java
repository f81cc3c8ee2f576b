package com.vc.interfaces;

import com.vc.data.enums.LoadItemTask;

/**
 * Told whenever the current load task changes.
 */
public interface LoadTaskListener {
    void onTaskChanged(LoadItemTask task);
}
