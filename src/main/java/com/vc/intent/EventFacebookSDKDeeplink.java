package com.vc.intent;

import android.net.Uri;

/**
 * Event when Facebook SDK catch url event
 */

public class EventFacebookSDKDeeplink {
    private Uri uri;

    /**
     * The Uri is held as given and returned unchanged by getUri.
     */
    public EventFacebookSDKDeeplink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
