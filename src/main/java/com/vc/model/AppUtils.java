package com.vc.model;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Facts about the app's processes.
 */
public class AppUtils {

    /**
     * Name of the process with this pid, or an empty string when it is not one of the app's.
     */
    public static String getAppName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return "";
    }

    /**
     * True when the app's main process is in the foreground.
     */
    public static boolean isAppOnForeground() {
        Context context = VCEngine.appInfo().getAppCtx();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && info.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
