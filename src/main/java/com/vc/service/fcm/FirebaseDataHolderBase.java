/*
 * No-op singleton for push-notification data: every method is empty or returns null, and whichever
 * instance was built last becomes the shared one.
 */
package com.vc.service.fcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class FirebaseDataHolderBase {
    private static FirebaseDataHolderBase s_Instance;

    /**
     * Every construction, including a subclass's, overwrites the shared instance.
     */
    public FirebaseDataHolderBase() {
        s_Instance = this;
    }

    /**
     * Creates a plain base instance only when none exists yet.
     */
    public static FirebaseDataHolderBase GetInstance() {
        if (s_Instance == null) {
            s_Instance = new FirebaseDataHolderBase();
        }
        return s_Instance;
    }

    public void init(Context appCtx) {}
    public void track(Activity activity){}
    public void restartTracking(Activity activity){}
    public void stopTracking(Activity activity){}
    public void removeData() {}
    /**
     * Returns null here, so callers of the base instance must handle null.
     */
    public Intent getPushNotificationIntent() {return null;}
    public void setPushNotificationData(Map<String, Object> data) {}
    public Map<String, String> getSilentNotificationData() {return null;}
    public void setSilentNotificationData(Map<String, String> notification) {}
    public void putLogin(Intent intent, String login) {}
}
