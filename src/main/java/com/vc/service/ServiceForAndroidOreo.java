package com.vc.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;

import com.vc.gui.notification.factory.AppNotificationFactory;

/**
 * Base of the services that may be started with startForegroundService: from Android O on such a
 * service must enter the foreground soon after it starts, so onStartCommand does that with the app
 * state notification.
 */
public abstract class ServiceForAndroidOreo extends Service {

    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NOTIFICATION_ID, AppNotificationFactory.getInstance().buildAppStateNotification().build());
        }
        return START_NOT_STICKY;
    }
}
