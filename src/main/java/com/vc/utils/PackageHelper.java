/*
 * Reads this app's version name and version code from the PackageManager and answers questions
 * about other installed packages: whether a given launcher is installed and is the default home
 * app, and whether a given store package can be launched. A further check compares the configured
 * app name with a string resource.
 */
package com.vc.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

public class PackageHelper {

    public static final String TRUECONF_LAUNCHER_PACKAGE_NAME = "com.trueconf.launcher";

    public static final String APP_STORE_PACKAGE_NAME = "com.trueconf.trueconfappstore";

    public static String getVersionName(Context ctx, boolean appendBuildNumber) {

        String res = "";
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            res = pi.versionName;

            if (!appendBuildNumber) {
                int cnt = 0;
                for (int i = 0; i < res.length(); i++) {
                    if (res.charAt(i) == '.') {
                        cnt++;
                        if (cnt == 3) {
                            res = res.substring(0, i);
                            break;
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.printStackTraceI(e);
        }

        return res;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode(Context ctx) {
        int res = 0;
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            res = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.printStackTraceI(e);
        }

        return res;
    }

    /**
     * Compares the app name reported by VCEngine with a string resource, so the answer follows the
     * build's configuration rather than the package name.
     */
    public static boolean isConferendo(Context context) {
        return context.getResources().getString(R.string.app_conferendo).equals(VCEngine.appInfo().getAppName());
    }

    /**
     * The package must first have a launch intent; then the default HOME activity is resolved and
     * its package name checked.
     */
    public static boolean isTrueConfLauncherInstalledAndDefault() {
        PackageManager packageManager = VCEngine.appInfo().getAppCtx().getPackageManager();

        try {
            Intent i = packageManager.getLaunchIntentForPackage(TRUECONF_LAUNCHER_PACKAGE_NAME);
            if (i == null) {
                return false;
            }
        } catch (ActivityNotFoundException e) {
            return false;
        }

        Intent intentCheckLauncherApps = new Intent(Intent.ACTION_MAIN);
        intentCheckLauncherApps.addCategory(Intent.CATEGORY_HOME);

        // When the user has chosen no default home app, this resolves to the system chooser, whose
        // package does not match, so the method returns false.
        ResolveInfo resolveInfo = packageManager.resolveActivity(intentCheckLauncherApps, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo != null && resolveInfo.activityInfo.packageName.contains(TRUECONF_LAUNCHER_PACKAGE_NAME);
    }

    /**
     * An installed package counts only if it has a launcher entry; a package without one reports
     * false.
     */
    public static boolean isAppStoreInstalled() {
        PackageManager packageManager = VCEngine.appInfo().getAppCtx().getPackageManager();
        Intent i = packageManager.getLaunchIntentForPackage(APP_STORE_PACKAGE_NAME);

        if (i == null) {
            return false;
        }
        return true;
    }
}
