/*
 * Sends Google Analytics screen views, events and custom dimensions without blocking the caller:
 * each public tracking method wraps its work in a Runnable and submits it to one shared
 * single-thread executor, so hits go out in the order they were submitted. The Tracker is built
 * the first time a task needs it and is then reused. The build id stored through setBuildId
 * becomes the value of every later event. stopTracking shuts the executor down, and the next
 * tracking call quietly starts a new one.
 */
package com.vc.utils;

import android.util.Pair;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.vc.data.enums.ServerType;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Helper for working with GoogleAnalytics
 */
public class GAHelper {

    private static final String TAG = "Google Analytics";
    /**
     * Built lazily by getTracker and kept for the life of the process.
     */
    private static Tracker mTracker;

    public static final String CATEGORY_LOGIN = "login";
    public static final String CATEGORY_SIGN_UP = "sign_up";
    public static final String CATEGORY_CALL = "call";

    /**
     * Having one worker thread keeps the hits in order; it is replaced by getExecutor after
     * stopTracking shuts it down.
     */
    private static ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Stays 0 until setBuildId is called; events sent before that carry a value of 0.
     */
    private static long mBuildId = 0L;

    /**
     * The "Tracked screen" log line means the task was queued, not that the hit was sent; failures
     * on the worker are logged by TrackScreenRunnable itself.
     */
    public static void trackScreen(String screenName) {
        try {
            Runnable runnable = new TrackScreenRunnable(screenName);

            getExecutor().submit(runnable);
            AppLogger.i(TAG, "Tracked screen " + screenName);
        } catch (Exception e) {
            AppLogger.e(TAG, "Error track screen: " + screenName);
        }
    }

    public static void setBuildId(long buildId) {
        GAHelper.mBuildId = buildId;
    }

    /**
     * The four values are captured when the call is made, but mBuildId is read when the task runs,
     * so a setBuildId call that lands between the two changes the value that is sent.
     */
    public static void sendEvent(final String action, final String category, final String label) {
        AppLogger.i(TAG, "sending GA event:" + action + "; " + category + "; " + label);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .setValue(mBuildId)
                        .build());
            }
        };
        getExecutor().submit(runnable);
    }

    /**
     * Dimension 1 carries the server address and dimension 2 a localized service label, chosen by
     * whether the connection handler reports ServerType.ONLINE_SERVICE.
     */
    public static void sendCustomDimensionToAnalytics() {
        String serverIp = LibUtils.getInstance().getServerAddress();
        String serviceDimension;

        if (VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().getServerType() == ServerType.ONLINE_SERVICE) {
            serviceDimension = VCEngine.appInfo().getAppCtx().getResources().getString(R.string.tc_service);
        } else {
            serviceDimension = VCEngine.appInfo().getAppCtx().getResources().getString(R.string.corp_service);
        }

        AppLogger.i(TAG, "serverIp = " + serverIp + " serviceDimension = " + serviceDimension);

        trackCustomDimensions(Pair.create(1, serverIp), Pair.create(2, serviceDimension));
    }

    public static void trackCustomDimensions(Pair<Integer, String> server, Pair<Integer, String> service) {
        try {
            Runnable runnable = new TrackCustomDimensionRunnable(server, service);

            getExecutor().submit(runnable);
        } catch (Exception ex) {
            AppLogger.printStackTraceI(ex);
        }
    }

    /**
     * Tasks that are already queued still run after shutdown; only new submissions are refused,
     * and getExecutor prevents even that by creating a new executor.
     */
    public static void stopTracking() {
        AppLogger.d(TAG, "Stop tracking");
        mExecutor.shutdown();
    }

    private static ExecutorService getExecutor() {
        // Reached after stopTracking, so tracking can resume without any explicit restart.
        if (mExecutor.isShutdown()) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        return mExecutor;
    }

    /**
     * Runs mostly on the executor thread, but it is public and can also be called directly.
     */
    public static Tracker getTracker() {
        if (mTracker == null) {
            mTracker = createTracker();
        }
        return mTracker;
    }

    private static Tracker createTracker() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(VCEngine.appInfo().getAppCtx());
        Tracker tracker = analytics.newTracker(VCEngine.appInfo().getAppCtx().getString(R.string.ga_tracking_id));
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableExceptionReporting(true);
        // 100 percent sampling means no hits are dropped.
        tracker.setSampleRate(100.0);

        return tracker;
    }

    /**
     * Sends a single screen-view hit that carries both custom dimensions, each one given as an
     * (index, value) pair.
     */
    private static class TrackCustomDimensionRunnable implements Runnable {

        private Pair<Integer, String> mServer;
        private Pair<Integer, String> mService;

        TrackCustomDimensionRunnable(Pair<Integer, String> server, Pair<Integer, String> service) {
            mServer = server;
            mService = service;
        }

        @Override
        public void run() {
            try {
                Tracker tracker = GAHelper.getTracker();
                if (tracker != null) {
                    tracker.send(new HitBuilders.ScreenViewBuilder()
                            .setCustomDimension(mServer.first, mServer.second)
                            .setCustomDimension(mService.first, mService.second).build());
                }
            } catch (Exception e) {
                AppLogger.printStackTraceI(e);
            }
        }
    }

    /**
     * Setting the screen name on the shared tracker also tags the hits sent after this one, until
     * the next screen name replaces it.
     */
    private static class TrackScreenRunnable implements Runnable {

        private String mScreenName;

        TrackScreenRunnable(String screenName) {
            mScreenName = screenName;
        }

        @Override
        public void run() {
            try {
                Tracker tracker = GAHelper.getTracker();
                if (tracker != null) {
                    AppLogger.d(TAG,"Track screen: " + mScreenName);
                    tracker.setScreenName(mScreenName);
                    tracker.send(new HitBuilders.ScreenViewBuilder().build());
                }
            } catch (Exception e) {
                AppLogger.printStackTraceI(e);
            }
        }
    }
}
