/*
 * Builds the about text from the localized client name and the formatted version, and offers two
 * ways to show it: a plain alert through AlertGenerator, or launching whatever activity the engine
 * registers for the ABOUT type with the message, name and version as extras. It also reports
 * whether the package is installed on external storage, and opens the system app-details settings
 * screen for a given package through a small nested helper that builds that intent. No method
 * keeps state between calls.
 */
package com.vc.gui.dialogs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.vc.model.ActivitySwitcher;
import com.vc.model.VCEngine;
import com.vc.utils.txt.AppName;
import com.vc.videochat.R;

public class AboutDialog {
    public static String aboutMessage() {
        String appName = AppName.format(R.string.videochat_android_client_name);
        // The result is two lines joined by a newline: the formatted client name first, then the
        // formatted version.
        return appName + "\n" + AppName.formatVersion();
    }

    public static String getAppName() {
        return AppName.getLocalizedAppName(R.string.videochat_android_client_name);
    }

    public static String getAppVersion() {
        return AppName.formatVersion();
    }

    public static boolean isRunningInExternalMemory(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        try {
            // Flags 0 asks for no optional package data; only applicationInfo is read from the
            // result.
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            // Check whether the app is installed to external storage
            ApplicationInfo ai = pi.applicationInfo;

            // Masks out the single external-storage bit, so other flags set on the application do
            // not affect the answer.
            return (ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE)
                    == ApplicationInfo.FLAG_EXTERNAL_STORAGE;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Reached only when the lookup throws NameNotFoundException, which is reported the same as
        // internal storage.
        return false;
    }

    public static void showInstalledAppDetails(Context context, String packageName) {
        AppSettings.showInstalledAppDetails(context, packageName);
    }
   private static class AppSettings {
        /**
         * The scheme
         */
        private static final String SCHEME = "package";

        /**
         * "android.settings.APPLICATION_DETAILS_SETTINGS"
         */
        private static final String APP_DETAILS_ACTION = "android.settings.APPLICATION_DETAILS_SETTINGS";

        /**
         * Displays the settings page for the currently installed application
         *
         * @param context the context requesting the page display
         * @param packageName the package name of the application to show
         */
        public static void showInstalledAppDetails(Context context, String packageName) {
            Intent intent = new Intent();
            intent.setAction(APP_DETAILS_ACTION);

            // Produces a URI of the form package:<packageName> with no fragment, which the
            // details-settings action uses to pick the app.
            Uri uri = Uri.fromParts(SCHEME,
                packageName,
                null);
            intent.setData(uri);

            // The context may not be an activity, and starting an activity from such a context
            // needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        }
   }

    public void about(Context ctx) {
        new AlertGenerator()
                .alert(ctx, aboutMessage());
    }

    public void aboutActivity(Context ctx) {
        // The target class is looked up at runtime, and the extra keys are string resources, so
        // the receiving activity must read them with the same resource strings.
        final Intent intent = new Intent(ctx, VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.ABOUT));
        intent.putExtra(ctx.getString(R.string.extra_about), aboutMessage());
        intent.putExtra(ctx.getString(R.string.extra_about_name), getAppName());
        intent.putExtra(ctx.getString(R.string.extra_about_version), getAppVersion());
        ctx.startActivity(intent);
    }
}
