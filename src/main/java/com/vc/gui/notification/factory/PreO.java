/*
 * Builds a NotificationCompat.Builder without a notification channel, sets title, text, icons,
 * chronometer and content intent, then attaches a type-specific delete intent and the caller's
 * actions. The delete intents are broadcasts aimed explicitly at RunTimeReceiver, and each carries
 * an action that tells the receiver which kind of notification was dismissed. The type is passed
 * to memorizeNotificationType only once the builder is fully configured. The builder is returned
 * unbuilt, so the caller can still adjust it before posting.
 */
package com.vc.gui.notification.factory;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.vc.gui.notification.util.NotificationType;
import com.vc.intent.CustomIntent;
import com.vc.model.VCEngine;
import com.vc.receivers.RunTimeReceiver;
import com.vc.utils.OsVersionInfo;

/**
 * Билдер, создающий уведомление для API < 26
 */
class PreO extends NotificationBuilderAbs {

    @Override
    public NotificationCompat.Builder createNotification(@IntRange(from = 1) final int notificationType,
                                                         @NonNull String title,
                                                         @Nullable String contentText,
                                                         int smallIconResId,
                                                         @Nullable Bitmap largeIcon,
                                                         boolean useChronometer,
                                                         boolean withDeleteIntent,
                                                         @Nullable final NotificationCompat.Action... actions) {
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(VCEngine.appInfo().getAppCtx())
                .setContentTitle(title)
                .setContentText(contentText)
                .setSmallIcon(smallIconResId)
                .setLargeIcon(largeIcon)
                .setShowWhen(false)
                .setUsesChronometer(useChronometer)
				.setContentIntent(createContentIntent(notificationType));
		// The explicit component plus package limits every delete broadcast below to
		// RunTimeReceiver inside this app. All of them share request code 1. They stay distinct
		// PendingIntents because their actions differ. A repeat for the same action reuses the
		// existing PendingIntent, and FLAG_UPDATE_CURRENT refreshes it.
		ComponentName cn = new ComponentName(VCEngine.appInfo().getAppCtx(), RunTimeReceiver.class);
        // Only the foreground incoming-call type sets a priority; INCOMING_CALL gets the same
        // delete action but keeps the builder's default priority. A type that matches no branch,
        // for example MISSED_CALL (2), gets no delete intent.
        if (notificationType == NotificationType.INCOMING_CALL_FOREGROUND) {
			PendingIntent deleteIntent = PendingIntent.getBroadcast(
					VCEngine.appInfo().getAppCtx(),
					1,
					new Intent().setPackage(VCEngine.appInfo().getAppCtx().getPackageName()).setComponent(cn).setAction(CustomIntent.ACTION_INCOMING_CALL_NOTIFICATION_CLEAR),
					PendingIntent.FLAG_UPDATE_CURRENT);
			notifyBuilder.setDeleteIntent(deleteIntent);
			notifyBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        } else if (notificationType == NotificationType.INCOMING_CALL) {
			PendingIntent deleteIntent = PendingIntent.getBroadcast(
					VCEngine.appInfo().getAppCtx(),
					1,
					new Intent().setPackage(VCEngine.appInfo().getAppCtx().getPackageName()).setComponent(cn).setAction(CustomIntent.ACTION_INCOMING_CALL_NOTIFICATION_CLEAR),
					PendingIntent.FLAG_UPDATE_CURRENT);
			notifyBuilder.setDeleteIntent(deleteIntent);
		} else if (notificationType == NotificationType.STATUS_TRUECONF) {
			PendingIntent deleteIntent = PendingIntent.getBroadcast(
					VCEngine.appInfo().getAppCtx(),
					1,
					new Intent().setPackage(VCEngine.appInfo().getAppCtx().getPackageName()).setComponent(cn).setAction(CustomIntent.ACTION_CLEAR_APP_STATUS),
					PendingIntent.FLAG_UPDATE_CURRENT);
			notifyBuilder.setDeleteIntent(deleteIntent);
		} else if (notificationType == NotificationType.CALL_STATUS) {
			PendingIntent deleteIntent = PendingIntent.getBroadcast(
					VCEngine.appInfo().getAppCtx(),
					1,
					new Intent().setPackage(VCEngine.appInfo().getAppCtx().getPackageName()).setComponent(cn).setAction(CustomIntent.ACTION_CALL_STATUS_NOTIFICATION_CLEAR),
					PendingIntent.FLAG_UPDATE_CURRENT);
			notifyBuilder.setDeleteIntent(deleteIntent);
		}
        // Actions are added only on Lollipop and above, so older systems show none of them; a null
        // varargs array adds nothing.
        if (null != actions && OsVersionInfo.hasLolliPop()) {
            for (NotificationCompat.Action action : actions) {
                notifyBuilder.addAction(action);
            }
        }
        // This call comes last, so the recorded type matches the builder that is actually
        // returned.
        memorizeNotificationType(notificationType);
        return notifyBuilder;
    }
}
