/*
 * Builds localized strings whose first format argument is the application name, read from
 * resources through the application context held by VCEngine. The format overloads choose between
 * the regular and the online-service name and put it ahead of any caller arguments. The int-only
 * overloads always use the regular name. formatVersion fills a version resource with the package's
 * version name instead.
 */
package com.vc.utils.txt;

import android.content.Context;

import com.vc.model.VCEngine;
import com.vc.utils.PackageHelper;
import com.vc.videochat.R;

public class AppName {

    public static String format(boolean online_service, int format_id) {
        Context ctx = VCEngine.appInfo().getAppCtx();
        // The chosen name becomes the only argument, so the format resource is expected to hold a
        // single placeholder for it.
        return ctx.getString(format_id, ctx.getString(online_service ? R.string.app_name_online_service : R.string.app_name));
    }

    /**
     * get localized app name
     */
    public static String getLocalizedAppName(int format_id) {
        Context ctx = VCEngine.appInfo().getAppCtx();
        return ctx.getString(format_id, ctx.getString(R.string.app_name_localized));
    }


    public static String format(boolean online_service, int resource_id, Object... args) {
        Context ctx = VCEngine.appInfo().getAppCtx();
        // The name takes slot 0 and caller arguments shift up by one, so args ("a", "b") become
        // (name, "a", "b").
        Object[] updatedArgs = new Object[args.length + 1];
        updatedArgs[0] = ctx.getString(online_service ? R.string.app_name_online_service : R.string.app_name);
        for (int i = 0; i < args.length; i++) updatedArgs[i + 1] = args[i];
        return ctx.getString(resource_id, updatedArgs);
    }

    public static String format(int formatterId) {
        // Passing false selects the regular app name rather than the online-service one.
        return format(false, formatterId);
    }

    public static String format(int formatterId, Object... args) {
        return format(false, formatterId, args);
    }

    public static String formatVersion() {
        Context ctx = VCEngine.appInfo().getAppCtx();
        String ver = PackageHelper.getVersionName(ctx, true);
        return ctx.getString(R.string.videochat_android_client_version, ver);
    }


}
