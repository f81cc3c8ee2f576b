package com.vc.model;

import android.os.Handler;
import android.os.Looper;

import com.vc.intent.EventJniStart;
import com.vc.utils.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Holds work that needs the native client until it has started (EventJniStart), then runs it on
 * the main thread in the order it was added.
 */
public class FutureExecutor {

    private static final String TAG = FutureExecutor.class.getSimpleName();

    private final List<RunnableHolder> mHolders = new ArrayList<>();

    /**
     * A queued job and the object it was queued for.
     */
    public static class RunnableHolder {
        private final Runnable mRunnable;
        private final Object mOwner;

        public RunnableHolder(Runnable runnable) {
            this(runnable, null);
        }

        public RunnableHolder(Runnable runnable, Object owner) {
            mRunnable = runnable;
            mOwner = owner;
        }
    }

    public FutureExecutor() {
        EventBus.getDefault().register(this);
    }

    /**
     * Once the native client runs, EventJniStart has already been posted, so the job runs at once
     * (on the main thread).
     */
    public void addRunnableHolder(RunnableHolder holder) {
        synchronized (mHolders) {
            if (!VCEngine.getManagers().getAppLogic().getJniManager().isRunning()) {
                mHolders.add(holder);
                return;
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            holder.mRunnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(holder.mRunnable);
        }
    }

    public void onEventMainThread(EventJniStart event) {
        List<RunnableHolder> holders;
        synchronized (mHolders) {
            holders = new ArrayList<>(mHolders);
            mHolders.clear();
        }
        for (RunnableHolder holder : holders) {
            AppLogger.d(TAG, "Run queued job of " + (holder.mOwner != null ? holder.mOwner.getClass().getSimpleName() : "app"));
            holder.mRunnable.run();
        }
    }
}
