/*
 * Starts, stops and checks KeepAliveService only below Android O; on O and later every method does
 * nothing and isRunning returns false.
 */
package com.vc.service.keepAliveService;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.vc.model.VCEngine;

public class PreOKeepAliveServiceWrapper {
    public static void startService() {
        if (verifyIsPreO()) {
            Context ctx = VCEngine.appInfo().getAppCtx();
            ctx.startService(new Intent(ctx, KeepAliveService.class));
        }
    }

    public static void stopService() {
        if (verifyIsPreO()) {
            Context ctx = VCEngine.appInfo().getAppCtx();
            ctx.stopService(new Intent(ctx, KeepAliveService.class));
        }
    }

    public static boolean isRunning() {
        // Short-circuit evaluation skips the running-service scan on O and later.
        return verifyIsPreO() && KeepAliveService.isServiceRunning();
    }

    private static boolean verifyIsPreO(){
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }
}
