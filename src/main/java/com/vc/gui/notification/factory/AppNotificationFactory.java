/*
 * Hands out notification builders for calls, screen sharing, app status and crash reports through
 * one lazily created instance. Each public method forwards to a single NotificationBuilderAbs
 * subclass. That subclass is chosen from the API level and the device preset the first time any
 * builder is requested, then reused for the rest of the process.
 */
package com.vc.gui.notification.factory;

import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.vc.model.VCEngine;

public class AppNotificationFactory {
    private static AppNotificationFactory sInstance;

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static AppNotificationFactory getInstance() {
        if (null == sInstance) {
            sInstance = new AppNotificationFactory();
        }
        return sInstance;
    }

    public NotificationCompat.Builder buildScreenSharingNotification() {
        return getBuilder().buildScreenSharingNotification();
    }

    /**
     * isForeground alone decides which of the two incoming call types the builder uses.
     */
    public NotificationCompat.Builder buildReceiveCallNotification(boolean isForeground){
        return getBuilder().buildDefaultNotification(isForeground);
    }

    public NotificationCompat.Builder buildFullScreenNotification(){
        return getBuilder().buildReceiveCallFullscreenNotification();
    }
    public NotificationCompat.Builder buildOutgoingCallNotification(boolean isJoiningToTheConference) {
        return getBuilder().buildOutgoingCallNotification(isJoiningToTheConference);
    }

    public NotificationCompat.Builder buildConferenceStatusNotification(){
        return getBuilder().buildConferenceStatusNotification();
    }

    public NotificationCompat.Builder buildAppStateNotification(){
        return getBuilder().buildAppStateNotification();
    }

    public NotificationCompat.Builder buildCrashNotification(String emailText) {
        return getBuilder().buildCrashNotification(emailText);
    }

    public NotificationCompat.Builder buildCollectingLogsNotification() {
        return getBuilder().buildCollectingLogsNotification();
    }

    private NotificationBuilderAbs mBuilder;
    /**
     * The subclass is picked once, so the platform checks in createNewInstance run only on the
     * first build and every later notification uses the same builder.
     */
    private NotificationBuilderAbs getBuilder() {
        if (null == mBuilder) {
            mBuilder = createNewInstance();
        }
        return mBuilder;
    }


    private NotificationBuilderAbs createNewInstance() {

        NotificationBuilderAbs notificationBuilder;

        // Worked cases: API 28 with isMIUI false passes both checks and gets O. API 28 with isMIUI
        // true fails the inner test and gets Q. API 24 gets PreO whatever isMIUI says, because an
        // SDK below 26 satisfies the second clause. API 29 and up gets Q. The preset is only
        // queried below API 29.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                (!VCEngine.getDevPreset().isMIUI() || Build.VERSION.SDK_INT < Build.VERSION_CODES.O)) {
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
                notificationBuilder = new O();
            } else {
                // Pre android 8
                notificationBuilder = new PreO();
            }
        } else {
            // Android Q and later, or MIUI on Android 8 and later
            notificationBuilder = new Q();
        }
        return notificationBuilder;
    }

    private AppNotificationFactory() {
    }

}
