/*
 * Builds notifications for API 26 and later by putting each one on the channel that
 * NotificationChannelFactory registers for its type. createNotification sets the shared content
 * fields and the default tap intent. For incoming call, app status and call status types it adds a
 * delete broadcast to RunTimeReceiver. It then appends any actions and finally records the type
 * through memorizeNotificationType.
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
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.vc.gui.notification.util.NotificationType;
import com.vc.intent.CustomIntent;
import com.vc.model.VCEngine;
import com.vc.receivers.RunTimeReceiver;

@RequiresApi(api = 26)
class O extends NotificationBuilderAbs {
    @Override
    public NotificationCompat.Builder createNotification(@IntRange(from = 1) int notificationType,
                                                         @NonNull String title,
                                                         @Nullable String contentText,
                                                         @DrawableRes int smallIconResId,
                                                         @Nullable Bitmap largeIcon,
                                                         boolean useChronometer,
                                                         boolean withDeleteIntent,
                                                         @Nullable NotificationCompat.Action... actions) {
        // The channel is registered on every build, since createChannel calls into the system each
        // time. An unsupported type throws here before anything else is set.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(VCEngine.appInfo().getAppCtx(), createChannel(notificationType))
                .setContentTitle(title)
                .setContentText(contentText)
                .setSmallIcon(smallIconResId)
                .setLargeIcon(largeIcon)
                .setShowWhen(false)
                .setUsesChronometer(useChronometer)
                .setContentIntent(createContentIntent(notificationType));

        int IntentFlag;
        // From API 31 a PendingIntent has to declare its mutability, so FLAG_IMMUTABLE is used
        // there, while older versions get FLAG_UPDATE_CURRENT instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            IntentFlag = PendingIntent.FLAG_IMMUTABLE;
        else
            IntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;

        // An explicit component makes the delete broadcasts go only to RunTimeReceiver.
        ComponentName cn = new ComponentName(VCEngine.appInfo().getAppCtx(), RunTimeReceiver.class);
        Intent intentDeleteBroadcast;
        // All three delete intents use request code 1 but differ in action, so the system keeps
        // them as separate PendingIntents. Both incoming call types share one action and therefore
        // one PendingIntent.
        if (notificationType == NotificationType.INCOMING_CALL ||
                notificationType == NotificationType.INCOMING_CALL_FOREGROUND) {
            intentDeleteBroadcast = new Intent()
                    .setPackage(VCEngine.appInfo().getAppCtx().getPackageName())
                    .setComponent(cn)
                    .setAction(CustomIntent.ACTION_INCOMING_CALL_NOTIFICATION_CLEAR);
            PendingIntent deleteIntent = PendingIntent.getBroadcast(VCEngine.appInfo().getAppCtx(), 1, intentDeleteBroadcast, IntentFlag);
            builder.setDeleteIntent(deleteIntent);
        } else if (notificationType == NotificationType.STATUS_TRUECONF) {
            intentDeleteBroadcast = new Intent()
                    .setPackage(VCEngine.appInfo().getAppCtx().getPackageName())
                    .setComponent(cn)
                    .setAction(CustomIntent.ACTION_CLEAR_APP_STATUS);
            PendingIntent deleteIntent = PendingIntent.getBroadcast(VCEngine.appInfo().getAppCtx(), 1, intentDeleteBroadcast, IntentFlag);
            builder.setDeleteIntent(deleteIntent);
        } else if (notificationType == NotificationType.CALL_STATUS) {
            intentDeleteBroadcast = new Intent()
                    .setPackage(VCEngine.appInfo().getAppCtx().getPackageName())
                    .setComponent(cn)
                    .setAction(CustomIntent.ACTION_CALL_STATUS_NOTIFICATION_CLEAR);
            PendingIntent deleteIntent = PendingIntent.getBroadcast(VCEngine.appInfo().getAppCtx(), 1, intentDeleteBroadcast, IntentFlag);
            builder.setDeleteIntent(deleteIntent);
        }


        // A varargs call with no actions arrives as an empty array, while an explicit null, such
        // as from obtainAppStatusAction, is skipped here.
        if (null != actions) {

            for (NotificationCompat.Action action : actions) {

                builder.addAction(action);

            }
        }

        // Recorded only once the builder is complete, so a build that throws earlier never updates
        // the shared type.
        memorizeNotificationType(notificationType);
        return builder;
    }

    private String createChannel(int notificationType) {
        return NotificationChannelFactory.getInstance().createChannel(notificationType);
    }
}
