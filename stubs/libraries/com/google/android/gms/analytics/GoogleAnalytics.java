// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (play-services-analytics, not served
// by Maven Central). Only the members the app calls; nothing is recorded or sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
