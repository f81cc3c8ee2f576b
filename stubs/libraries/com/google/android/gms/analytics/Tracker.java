// Stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics, not served by
// Maven Central). Only the members the app calls; hits are dropped, nothing is recorded anywhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void setSampleRate(double sampleRate) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
