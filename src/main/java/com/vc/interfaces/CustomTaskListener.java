/*
 * Callback for a finished task; the result comes as an untyped Object, so callers must cast it.
 */
package com.vc.interfaces;

public interface CustomTaskListener {
    void onTaskFinished(Object result);
}
