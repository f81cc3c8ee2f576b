/*
 * Starts a given service from the application context and puts it in the foreground with a given
 * notification. startInForeground uses startForegroundService on Android 8 and later, or
 * startService before, then calls startForeground at once. justForeground and stopForeground only
 * change the foreground state of the service.
 */
package com.vc.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

import com.vc.model.VCEngine;

public class HandleForegroundBehaviour {

    /**
     * Every instance uses this id, so services wrapped by this class post their foreground
     * notification under id 423.
     */
    private static final int NOTIFICATION_ID = 423;

    private final @NonNull Service mService;
    private final @NonNull Intent mIntent;
    private final @NonNull Notification mNotification;

    public HandleForegroundBehaviour(@NonNull Service service,
                                     @NonNull Intent intent, @NonNull Notification notification) {
        mService = service;
        mIntent = intent;
        mNotification = notification;
    }

    public void startInForeground(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8+ requires startForegroundService
            VCEngine.appInfo().getAppCtx().startForegroundService(mIntent);
        } else {
            VCEngine.appInfo().getAppCtx().startService(mIntent);
        }

        justForeground();
    }

    public void justForeground(){
        // Это тоже требуется, инчае будет: Context.startForegroundService() did not then call Service.startForeground()
        mService.startForeground(NOTIFICATION_ID, mNotification);
    }

    public void stopForeground(){
        // Passing true also removes the foreground notification.
        mService.stopForeground(true);
    }
}
