/*
 * Notification manager: shows, updates and clears notifications for missed calls, chat messages,
 * app state, autologin failure, added contacts, overlay permission and conference requests. It
 * also blocks and unblocks chat notifications per user, and isChatNotifyBlocked reports that
 * state.
 */
package com.vc.interfaces;

import androidx.core.app.NotificationCompat;

import com.vc.data.NotificationsStorage;
import com.vc.jnilib.chat.JniChatItem;

import java.util.HashSet;
import java.util.List;

public interface INotificationsStorage extends IManagers{

    void updateAppStateNotify();
    void updateAutologinFailedNotify();

    /**
     * Both this and removeNotification key on a user id plus isChat, which separates chat
     * notifications from other ones for the same user.
     */
    void onNotificationRemoved(String userId, boolean isChat);

    void removeNotification(String userId, boolean isChat);

    void showCallMissedNotification(String callerId, boolean videoCall, String host, String domain);

    void showChatMessageNotification(String dialogOID, boolean isGroupChat, String notificationText, JniChatItem jniChatItem);

    void clearSentMessagesNotify();

    void clearNotify(NotificationsStorage.NotifyType ntype);

    void clearPeerAddedNotify();

    /**
     * Builds a notification of the given NotifyType from a title, sender id, cid and one extra
     * string.
     */
    void createNotify(NotificationsStorage.NotifyType ntype, String title, String senderId, String cid, String extra);

    void clearAll();

    void updatePeerAddedNotify(HashSet<String> names);

    void blockChatNotify(String userId);

    void unBlockChatNotify(String userId);

    void stopAppStateNotify();

    boolean isChatNotifyBlocked(String userId);

    /**
     * extras is varargs, so callers can pass any number of extra strings along with the title,
     * sender id, request id and host.
     */
    List<NotificationCompat.Action> getActions(String title, String senderId, int requestNotifyId, String host, String... extras);

    void showOverlayViewPermissionNotification();

	void hideOverlayViewPermissionNotification();
	
    void showConferenceRequest(int requestId, String contactName, int presetType);
}
