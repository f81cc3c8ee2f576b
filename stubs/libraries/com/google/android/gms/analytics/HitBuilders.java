// Stand-in for com.google.android.gms.analytics.HitBuilders (play-services-analytics, not served by
// Maven Central). Only the builders and setters the app calls; build() gives the hit's parameters.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder<T>> {
        final Map<String, String> mParams = new HashMap<>();

        @SuppressWarnings("unchecked")
        T set(String name, String value) {
            mParams.put(name, value);
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setCustomDimension(int index, String dimension) {
            return set("&cd" + index, dimension);
        }

        @SuppressWarnings("unchecked")
        public T setCampaignParamsFromUrl(String url) {
            // Stores the whole URL under &referrer, whereas the real builder parses the URL's utm
            // campaign parameters into separate campaign fields.
            return set("&referrer", url);
        }

        public Map<String, String> build() {
            return new HashMap<>(mParams);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }
    }
}
