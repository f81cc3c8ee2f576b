/*
 * Creates the Intents and PendingIntents attached to notifications. Content intents open either
 * the call screen or the address book, and a delete broadcast goes to AutorunReceiver. Opening the
 * call screen through createIntent(true) also clears the stored "came back" notifications for
 * placed and received calls.
 */
package com.vc.gui.notification.util;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.vc.data.NotificationsStorage;
import com.vc.interfaces.INotificationsStorage;
import com.vc.model.ActivitySwitcher;
import com.vc.model.VCEngine;
import com.vc.receivers.AutorunReceiver;
import com.vc.utils.convertvalues.Numbers;
import com.vc.videochat.R;

/**
 * Класс, создающий интенты для уведомлений.
 */
public class IntentBuilder {

    /**
     * On API 31 and newer, both this constant and FLAG_CANCEL_CURRENT equal FLAG_IMMUTABLE, so the
     * update-versus-cancel difference exists only on older versions.
     */
    public static final int FLAG_UPDATE_CURRENT = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			//android 12
            ? PendingIntent.FLAG_IMMUTABLE
            : PendingIntent.FLAG_UPDATE_CURRENT;

    public static final int FLAG_CANCEL_CURRENT = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            ? PendingIntent.FLAG_IMMUTABLE
            : PendingIntent.FLAG_CANCEL_CURRENT;

    public static class PendingIntentBuilder {

        public static PendingIntent createContentIntent(int notificationType) {
			Intent createIntent;
			// App-status and crash-report types, for example CRASH_REPORT (16), open the address
			// book; every other type opens the call screen.
			if (notificationType == NotificationType.STATUS_TRUECONF || notificationType == NotificationType.CRASH_REPORT) {
				createIntent = createAppStatusIntent();
			} else {
				// The stored notifications are cleared here, when the PendingIntent is created,
				// not when the user taps it.
				createIntent = createIntent(true);
			}
			// The request code comes from Numbers.generateRandom(1000, 1200), so successive
			// content intents usually get different codes and do not overwrite each other's
			// PendingIntent.
			return PendingIntent.getActivity(VCEngine.appInfo().getAppCtx(), Numbers.generateRandom(1000, 1200), createIntent, FLAG_UPDATE_CURRENT);
        }


        public static PendingIntent getDeleteIntent() {
            Intent intent = new Intent(VCEngine.appInfo().getAppCtx(), AutorunReceiver.class);
            intent.setAction("com.vc.intent.delete_intent");
            // The request code is the integer id of a string resource. Below API 31,
            // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this code and intent
            // before creating a new one.
            return PendingIntent.getBroadcast(VCEngine.appInfo().getAppCtx(), R.string.id_notification_app_state, intent, FLAG_CANCEL_CURRENT);
        }
    }

    public static Intent createIntent(boolean clearNotify) {
        if (clearNotify) {
            getNotificationsStorage().clearNotify(NotificationsStorage.NotifyType.PLACE_CALL_CAME_BACK);
            getNotificationsStorage().clearNotify(NotificationsStorage.NotifyType.RECEIVE_CALL_CAME_BACK);
        }
        Intent notificationIntent = new Intent(VCEngine.appInfo().getAppCtx(),
                VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CALL));
        // REORDER_TO_FRONT brings an existing call activity to the top instead of starting another
        // one.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return notificationIntent;
    }
    
    static Intent createAppStatusIntent() {
        Intent notificationIntent = new Intent(VCEngine.appInfo().getAppCtx(),
                VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.ADDRESS_BOOK));
        // CLEAR_TOP finishes the activities stacked above an existing address-book instance, so
        // that instance is shown on top.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return notificationIntent;
    }

    private static INotificationsStorage getNotificationsStorage() {
        return VCEngine.getManagers().getData().getNotificationsStorage();
    }

}
