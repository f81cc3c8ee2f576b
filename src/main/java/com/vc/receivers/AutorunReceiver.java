/*
 * Reacts to system broadcasts that restart or clean up the app. After boot, it starts the
 * keep-alive service and refreshes the app-state notification, but only when the autorun
 * preference allows it. The "com.vc.intent.delete_intent" action ends the current call. After the
 * app package is replaced, it always restarts the keep-alive service and refreshes the
 * notification only when the notification-status preference is on. Any other action does nothing.
 */
package com.vc.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.vc.model.VCEngine;
import com.vc.service.keepAliveService.PreOKeepAliveServiceWrapper;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

public class AutorunReceiver extends BroadcastReceiver {

    private static final String TAG = AutorunReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.d(TAG, "start");
        String action = intent.getAction();
        // An intent without an action is dropped before any logging or handling.
        if (null == action) {
            return;
        }
        AppLogger.i(TAG, action);
        switch (action) {
            case Intent.ACTION_BOOT_COMPLETED:
                AppLogger.i(TAG, "ACTION_BOOT_COMPLETED intent received");
                // The autorun preference defaults to true, so the service starts at boot unless
                // the user has switched the option off.
                if (PreferenceManager.getDefaultSharedPreferences(
                        VCEngine.appInfo().getAppCtx())
                        .getBoolean(VCEngine.appInfo().getAppCtx().getString(
                                R.string.pr_cb_key_autorun_app),
                                true))
                {
                    PreOKeepAliveServiceWrapper.startService();
                    VCEngine.getManagers().getData().
                            getNotificationsStorage().updateAppStateNotify();
                }
                break;
            // Ends the call with both finishCall flags false, the same arguments RunTimeReceiver
            // uses when a call is rejected or a conference is left.
            case "com.vc.intent.delete_intent":
                VCEngine.getManagers().getAppLogic().getConferenceManager().finishCall(false, false);
                break;
            case Intent.ACTION_MY_PACKAGE_REPLACED:
                AppLogger.i(TAG, " MY_PACKAGE_REPLACED intent received");
                // Unlike the boot case, the service restarts here without checking a preference.
                // The notification refresh needs the status preference, which defaults to false.
                PreOKeepAliveServiceWrapper.startService();
                if (PreferenceManager.getDefaultSharedPreferences(VCEngine.appInfo().getAppCtx()).getBoolean(
                        VCEngine.appInfo().getAppCtx().getString(R.string.pr_cb_key_show_notifications_status), false))
                    VCEngine.getManagers().getData().getNotificationsStorage().updateAppStateNotify();
                break;
            default:
                break;
        }
        AppLogger.d(TAG, "end");
    }
}
