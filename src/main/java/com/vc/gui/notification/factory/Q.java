/*
 * Builds a NotificationCompat.Builder bound to the channel that NotificationChannelFactory
 * supplies for the given type, then sets the common title, text, icons, chronometer and content
 * intent. Both incoming-call types become full-screen, call-category notifications at maximum
 * priority. Incoming-call, app-status and call-status types also get a delete broadcast to
 * RunTimeReceiver whose action names the notification that was dismissed. Every PendingIntent
 * built here uses one flag chosen by SDK level. Actions are appended, and the type is handed to
 * memorizeNotificationType before the unbuilt builder is returned.
 */
package com.vc.gui.notification.factory;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.vc.gui.notification.util.NotificationType;
import com.vc.intent.CustomIntent;
import com.vc.model.ActivitySwitcher;
import com.vc.model.VCEngine;
import com.vc.receivers.RunTimeReceiver;

/**
 * Билдер уведомлений, использующий каналы уведомлений
 */
class Q extends NotificationBuilderAbs {

    @Override
    public NotificationCompat.Builder createNotification(@IntRange(from = 1) final int notificationType,
                                                         @NonNull String title,
                                                         @Nullable String contentText,
                                                         @DrawableRes int smallIconResId,
                                                         @Nullable Bitmap largeIcon,
                                                         boolean useChronometer,
                                                         boolean withDeleteIntent,
                                                         @Nullable final NotificationCompat.Action... actions) {
        // createChannel runs before any setter, so the channel id for this type is requested from
        // the factory on every call.
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(
                VCEngine.appInfo().getAppCtx(),
                createChannel(notificationType)
                )
                .setContentTitle(title)
                .setContentText(contentText)
                .setSmallIcon(smallIconResId) //solid icon
                .setLargeIcon(largeIcon)  //GUI icon (w bitmap)
                .setShowWhen(false)
                .setUsesChronometer(useChronometer)
                .setContentIntent(createContentIntent(notificationType));
		//android 12+
		int Flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
		// The flag chosen above is FLAG_IMMUTABLE alone on Android 12 (API 31) and newer, and
		// FLAG_UPDATE_CURRENT below that; the full-screen and delete intents share it. The delete
		// broadcasts are explicit to RunTimeReceiver in this package and all use request code 1,
		// so only their action strings tell them apart.
		ComponentName cn = new ComponentName(VCEngine.appInfo().getAppCtx(), RunTimeReceiver.class);
		// Both incoming-call types take the same path here. This differs from the pre-channel
		// builder, where only the foreground type gets a priority. The full-screen intent opens
		// the activity registered for ActivityType.CALL with request code 0. Passing true to
		// setFullScreenIntent asks the system to send the notification even when other
		// notifications are suppressed.
		if (notificationType == NotificationType.INCOMING_CALL || notificationType == NotificationType.INCOMING_CALL_FOREGROUND) {
			Intent fullScreenIntent = new Intent(VCEngine.appInfo().getAppCtx(),
					VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CALL));
			PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(VCEngine.appInfo().getAppCtx(), 0,
					fullScreenIntent, Flag);
			PendingIntent deleteIntent = PendingIntent.getBroadcast(
					VCEngine.appInfo().getAppCtx(),
					1,
					new Intent().setPackage(VCEngine.appInfo().getAppCtx().getPackageName()).setComponent(cn).setAction(CustomIntent.ACTION_INCOMING_CALL_NOTIFICATION_CLEAR),
					Flag);
			notifyBuilder.setPriority(NotificationCompat.PRIORITY_MAX)
					.setCategory(NotificationCompat.CATEGORY_CALL)
					.setFullScreenIntent(fullScreenPendingIntent, true)
					.setDeleteIntent(deleteIntent);
		} else if (notificationType == NotificationType.STATUS_TRUECONF) {
			PendingIntent deleteIntent = PendingIntent.getBroadcast(
					VCEngine.appInfo().getAppCtx(),
					1,
					new Intent().setPackage(VCEngine.appInfo().getAppCtx().getPackageName()).setComponent(cn).setAction(CustomIntent.ACTION_CLEAR_APP_STATUS),
					Flag);
			notifyBuilder.setDeleteIntent(deleteIntent);
		} else if (notificationType == NotificationType.CALL_STATUS) {
			PendingIntent deleteIntent = PendingIntent.getBroadcast(
					VCEngine.appInfo().getAppCtx(),
					1,
					new Intent().setPackage(VCEngine.appInfo().getAppCtx().getPackageName()).setComponent(cn).setAction(CustomIntent.ACTION_CALL_STATUS_NOTIFICATION_CLEAR),
					Flag);
			notifyBuilder.setDeleteIntent(deleteIntent);
		}
        // Actions are added without an OS version check, unlike the pre-channel builder; a null
        // array adds none.
        if (null != actions) {
            for (final NotificationCompat.Action action : actions) {
                notifyBuilder.addAction(action);
            }
        }
        memorizeNotificationType(notificationType);
        return notifyBuilder;
    }

    /**
     * Delegates to the NotificationChannelFactory singleton and returns the channel id string that
     * the builder above is bound to.
     */
    private String createChannel(final int notificationType) {
        return NotificationChannelFactory.getInstance().createChannel(notificationType);
    }

}
