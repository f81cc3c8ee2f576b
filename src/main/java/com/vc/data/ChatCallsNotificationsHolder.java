/*
 * Keeps an in-memory index of the app's chat and call notifications so later code can update or
 * extend them. On construction it reads the notifications currently shown in the status bar and
 * rebuilds a NotificationCompat builder for the group summary and for each chat. Chats are keyed
 * by notification tag. Missed calls start empty here and are filled by callers through the
 * returned map. getInstance creates the shared instance lazily, and the getters hand out the live
 * maps, so changes made by callers persist. clear only resets these fields.
 */
package com.vc.data;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.util.Pair;

import androidx.core.app.NotificationCompat;

import com.vc.model.NotifyHelper;
import com.vc.model.VCEngine;

import java.util.HashMap;
import java.util.Map;

public class ChatCallsNotificationsHolder {
    private final Map<String, Pair<NotifyHelper.NotifyEventHolder, NotificationCompat.MessagingStyle>> mMissedChats = new HashMap<>();
    private final Map<String, Pair<NotifyHelper.NotifyEventHolder, Integer>> mMissedCallsNotifications = new HashMap<>();
    private NotifyHelper.NotifyEventHolder summaryNotification;
    private static ChatCallsNotificationsHolder instance;

    public static ChatCallsNotificationsHolder getInstance() {
        if (instance == null) {
            instance = new ChatCallsNotificationsHolder();
        }
        return instance;
    }


    /**
     * The summary scan runs before the chat scan. Both read the same snapshot of active
     * notifications.
     */
    public ChatCallsNotificationsHolder() {
        NotificationManager nm = (NotificationManager) VCEngine.appInfo().getAppCtx()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        StatusBarNotification[] statusBarNotifications = nm.getActiveNotifications();

        findActiveSummaryNotification(statusBarNotifications);
        findActiveChatNotifications(statusBarNotifications);
    }

    /**
     * Takes only notifications that have a non-empty tag and pass the channel check. A tag that
     * appears twice keeps the last entry because put overwrites it.
     */
    private void findActiveChatNotifications(StatusBarNotification[] statusBarNotifications) {
        for (StatusBarNotification statusBarNotification : statusBarNotifications) {
            Notification notification = statusBarNotification.getNotification();
            String tag = statusBarNotification.getTag();
            if (tag != null && !tag.isEmpty() && isChatNotificationChannel(notification)) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(VCEngine.appInfo().getAppCtx(), notification);
                // The same MessagingStyle object is set on the builder and stored in the pair, so
                // messages added through the pair show up the next time the builder is built.
                NotificationCompat.MessagingStyle style = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(notification);
                builder.setStyle(style);
                int notificationId = statusBarNotification.getId();
                // Reuses the posted notification's id, so reposting with this builder replaces the
                // existing notification.
                NotifyHelper.NotifyEventHolder holder = new NotifyHelper.NotifyEventHolder(notificationId, builder);
                mMissedChats.put(tag, new Pair<>(holder, style));
            }
        }
    }

    private boolean isChatNotificationChannel(Notification notification) {
        // Before Android O there are no channels, so every tagged notification counts as a chat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        String channelId = NotificationCompat.getChannelId(notification);
        if (channelId != null) {
            // Compares against two literal channel ids. A notification with no channel id is
            // rejected.
            return channelId.equals("125")
                    | channelId.equals("130");
        }
        return false;
    }

    /**
     * Needs both the group-summary flag and the chats-and-calls group key. If several
     * notifications match, the last one wins, because each match overwrites the summary.
     */
    private void findActiveSummaryNotification(StatusBarNotification[] statusBarNotifications) {
        for (StatusBarNotification statusBarNotification : statusBarNotifications) {
            Notification notification = statusBarNotification.getNotification();
            boolean isGroup = NotificationCompat.isGroupSummary(notification);
            String group = NotificationCompat.getGroup(notification);
            boolean isGroupChatsAndCalls = false;
            if (group != null) {
                isGroupChatsAndCalls = group.equals("NOTIFICATION_GROUP_CHATS_AND_CALLS");
            }

            if (isGroup && isGroupChatsAndCalls) {
                int id = statusBarNotification.getId();
                NotificationCompat.Builder builder = new NotificationCompat.Builder(VCEngine.appInfo().getAppCtx(),
                        notification);
                NotifyHelper.NotifyEventHolder holder
                        = new NotifyHelper.NotifyEventHolder(id, builder);
                setSummaryNotification(holder);
            }
        }
    }

    /**
     * Forgets all tracked notifications but does not cancel anything in the status bar.
     */
    public void clear() {
        mMissedCallsNotifications.clear();
        mMissedChats.clear();
        summaryNotification = null;
    }

    public NotifyHelper.NotifyEventHolder getSummaryNotification() {
        return summaryNotification;
    }

    public void setSummaryNotification(NotifyHelper.NotifyEventHolder summaryNotification) {
        this.summaryNotification = summaryNotification;
    }

    public Map<String, Pair<NotifyHelper.NotifyEventHolder, NotificationCompat.MessagingStyle>> getMissedChats() {
        return mMissedChats;
    }

    public Map<String, Pair<NotifyHelper.NotifyEventHolder, Integer>> getMissedCallsNotifications() {
        return mMissedCallsNotifications;
    }
}
