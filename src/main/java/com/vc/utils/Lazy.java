/*
 * Creates an instance of a given class through its no-argument constructor the first time it is
 * requested, then returns the same instance until clear is called.
 */
package com.vc.utils;

import androidx.annotation.Nullable;

import com.vc.utils.log.AppLogger;

/**
 * Lazy creator of instance
 */
public class Lazy<T> {
    private T lazyProperty;

    @Nullable
    public T of(Class<T> clazz) {

        // If creation failed earlier, the field is still null, so every call tries again.
        if (null == lazyProperty) {
            newInstance(clazz);
        }
        return lazyProperty;
    }

    public void clear() {
        lazyProperty = null;
    }

    /**
     * Class.newInstance needs an accessible no-argument constructor; when creation fails, the
     * error is only logged and of returns null.
     */
    private void newInstance(Class<T> clazz) {
        try {
            lazyProperty = clazz.newInstance();
        } catch (InstantiationException e) {
            AppLogger.printStackTraceI(e);
        } catch (IllegalAccessException e) {
            AppLogger.printStackTraceI(e);
        }
    }
}
