package com.vc.utils;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared background thread for short jobs; jobs run one after another in the order submitted.
 */
public class ConcurrencyUtils {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static ExecutorService provideExecutor() {
        return EXECUTOR;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
