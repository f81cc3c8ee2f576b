package com.vc.intent;

import android.content.Intent;

/**
 * Text dump of what an intent carries, for logs.
 */
public class Data {

    /**
     * Output looks like "data: scheme://host/path, extras: [Extra [k : v]]". A null intent gives
     * null.
     */
    public static String dumpData(Intent intent) {
        if (intent == null) return null;
        return "data: " + intent.getData() + ", extras: " + Extras.getAllExtras(intent);
    }
}
