/*
 * Keep-alive service that can't be bound; it only logs its lifecycle, promotes itself to
 * foreground on Android O and later, and asks to be restarted when killed. A static helper reports
 * whether it runs by scanning the running services for this class name.
 */
package com.vc.service.keepAliveService;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.vc.gui.notification.factory.AppNotificationFactory;
import com.vc.model.VCEngine;
import com.vc.service.ServiceForAndroidOreo;
import com.vc.utils.log.AppLogger;

import java.util.List;

public class KeepAliveService extends ServiceForAndroidOreo {
    public static final String TAG_S = "KeepALive";


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is used only through start and stop.
        return null;
    }

    /**
     * Compares class names of every running service against this class and returns true on the
     * first match; false when ActivityManager or the list is null.
     */
    public static boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) VCEngine.appInfo().getAppCtx().getSystemService(Context.ACTIVITY_SERVICE);
        if (null == manager) return false;
        // Integer.MAX_VALUE as the limit asks for the whole list, so no entry is cut off.
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        if (runningServices == null) return false;
        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {
            if (runningServiceInfo.service.getClassName().equals(KeepAliveService.class.getName())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onCreate() {
        AppLogger.d(TAG_S, "KeepAliveService Started");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later a started service must run in the foreground with a notification; id
            // 1 ties the service to the app state notification.
            startForeground(1, AppNotificationFactory.getInstance().buildAppStateNotification().build());
        }
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent, which this method never reads.
        return Service.START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        AppLogger.d(TAG_S, "onTaskRemoved");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        AppLogger.d(TAG_S, "KeepAliveServiceDestroyed");
        super.onDestroy();
    }
}
