/*
 * Shows and tracks missed-chat notifications grouped under one summary notification. A single
 * instance wraps the context of the first getInstance call and reads its missed-chat and
 * missed-call maps from ChatCallsNotificationsHolder, so these maps and the summary are shared
 * with other users of that holder. showChatMessageNotification either appends a message to an
 * existing chat's MessagingStyle and reposts it under the chat id as tag, or creates the summary
 * if needed, posts it while no entries exist, then builds and stores a new chat notification.
 * removeNotification cancels a tracked entry and onNotificationRemoved drops it from its map,
 * hiding the summary once both maps are empty.
 */
package com.vc.data;

import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Pair;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;
import androidx.core.graphics.drawable.IconCompat;

import com.vc.data.chat.ChatPage;
import com.vc.gui.logic.AvatarHelper;
import com.vc.gui.notification.util.NotificationType;
import com.vc.gui.views.AvatarView;
import com.vc.intent.CustomIntent;
import com.vc.interfaces.StatusBarResources;
import com.vc.model.ActivitySwitcher;
import com.vc.model.NotifyHelper;
import com.vc.model.VCEngine;
import com.vc.service.NotificationActionService;
import com.vc.utils.ChatUtils;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OfflineNotificationStorage extends ContextWrapper {

    private static OfflineNotificationStorage instance;
    private static final String TAG = OfflineNotificationStorage.class.getSimpleName();
    private final NotifyHelper notifHelper = NotifyHelper.getInstance();
    /**
     * Keyed by peer id for one-to-one chats and by chat id for group chats; each value pairs the
     * posted notification with the style that accumulates its messages.
     */
    private Map<String, Pair<NotifyHelper.NotifyEventHolder, NotificationCompat.MessagingStyle>> mMissedChats;
    /**
     * Missed-call entries keyed by id; here only their count and ids are used, to decide summary
     * visibility and to cancel them.
     */
    private Map<String, Pair<NotifyHelper.NotifyEventHolder, Integer>> mMissedCallsNotifications;

    public OfflineNotificationStorage(Context base) {
        super(base);
        mMissedChats = ChatCallsNotificationsHolder.getInstance().getMissedChats();
        mMissedCallsNotifications = ChatCallsNotificationsHolder.getInstance().getMissedCallsNotifications();
    }

    /**
     * Lazily creates the shared instance with no synchronization; once it exists, the context
     * passed to later calls is ignored.
     */
    public static OfflineNotificationStorage getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineNotificationStorage(context);
        }
        return instance;
    }

    public void showChatMessageNotification(String peerId, boolean isP2P, String chatId, String message, String chatName) {
        String id = isP2P ? peerId : chatId;
        Pair<NotifyHelper.NotifyEventHolder, NotificationCompat.MessagingStyle> pair = mMissedChats.get(id);
        // Null or empty messages are passed on unchanged; only non-empty text goes through
        // ChatUtils.makeNotificationString.
        if (message != null && message.length() > 0) {
            message = ChatUtils.makeNotificationString(message);
        }
        if (pair != null) {
            // The style is the same object set on the stored builder, so adding a message here and
            // reposting with the same tag and id updates the existing notification instead of
            // creating another.
            pair.second.addMessage(new NotificationCompat.MessagingStyle.Message(message, System.currentTimeMillis(), pair.second.getUser()));
            notifHelper.notifyWithTag(id, pair.first);
        } else {
            // Both run before the new entry is put into the map, so the summary is posted only
            // when this is the first tracked chat or call.
            initGroupSummaryIfNeed();
            showGroupSummaryIfNeed();

            ChatPage chatPage;
            if (!isP2P) {
                chatPage = new ChatPage(chatId, chatName, null);
            } else {
                chatPage = new ChatPage(peerId, chatId);
            }
            Intent chatIntent = new Intent(VCEngine.appInfo().getAppCtx(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CHAT));
            chatIntent.addFlags(chatIntent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
            chatIntent.putExtra("CHAT", chatPage);

            // One-to-one chats use the peer's stored avatar at the platform large-icon size, which
            // is null for an empty peer id; group chats get a rounded composite avatar at size
            // 100.
            Bitmap avatar = isP2P ? getPeerNotifyBigIcon(id, chatName) : VCEngine.appInfo().getGuiHelper().getRoundBitmap(AvatarHelper.getMultiAvatar(id, 100, AvatarView.AvatarType.CHAT, ""));
            // Carries the map key as EXTRA_ID together with the missed-chat clear action, so the
            // entry this notification belongs to can be identified.
            Intent deleteIntent = new Intent(VCEngine.appInfo().getAppCtx(), NotificationActionService.class);
            deleteIntent.setAction(CustomIntent.ACTION_MISSED_CHAT_NOTIFICATION_CLEAR);
            deleteIntent.putExtra(CustomIntent.EXTRA_ID, id);

            int notificationId = notifHelper.generateNotificationId();
            NotifyHelper.NotifyEventHolder notification = notifHelper.createNotification(notificationId, chatIntent, deleteIntent, getIconId(StatusBarResources.StatusBarResource.MSG), getBigIconId(StatusBarResources.StatusBarResource.MSG), avatar, "", chatName, message, false, false, false, 0, 0, chatName, null, getActions("action_mesage", id), 0, NotificationType.INCOMING_CHAT);
            Person notificationData = new Person.Builder().setName(chatName).setIcon(IconCompat.createWithBitmap(avatar)).build();
            NotificationCompat.MessagingStyle style = new NotificationCompat.MessagingStyle(notificationData);
            style.addMessage(new NotificationCompat.MessagingStyle.Message(message, System.currentTimeMillis(), notificationData));
            notification.builder.setStyle(style);
            notification.builder.setGroup("NOTIFICATION_GROUP_CHATS_AND_CALLS");
            // Stored before posting so that a further message for this id takes the append branch
            // above.
            mMissedChats.put(id, new Pair(notification, style));
            notifHelper.notifyWithTag(id, notification);
        }
    }

    /**
     * Creates the group summary only once and keeps it in the holder; tapping it opens the address
     * book, reordering an existing instance to the front.
     */
    private void initGroupSummaryIfNeed() {
        if (ChatCallsNotificationsHolder.getInstance().getSummaryNotification() == null) {
            Intent intent = new Intent(VCEngine.appInfo().getAppCtx(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.ADDRESS_BOOK));
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
            NotifyHelper.NotifyEventHolder allEvents = notifHelper.createNotification(intent, null, getIconId(StatusBarResources.StatusBarResource.ONLINE), getBigIconId(StatusBarResources.StatusBarResource.ONLINE), null, getString(R.string.app_name), getString(R.string.app_name), getString(R.string.app_name), false, false, false, null, 0, 0, null, null, null, 3, NotificationType.STATUS_TRUECONF);
            allEvents.builder.setGroup("NOTIFICATION_GROUP_CHATS_AND_CALLS");
            allEvents.builder.setGroupSummary(true);
            ChatCallsNotificationsHolder.getInstance().setSummaryNotification(allEvents);
        }
    }

    private void showGroupSummaryIfNeed() {
        if (ChatCallsNotificationsHolder.getInstance().getSummaryNotification() != null && mMissedChats.size() == 0 && mMissedCallsNotifications.size() == 0) {
            notifHelper.notify(ChatCallsNotificationsHolder.getInstance().getSummaryNotification());
        }
    }

    private void hideGroupSummaryIfNeed() {
        // Same emptiness test as showGroupSummaryIfNeed, but run after an entry is removed, so the
        // summary is cancelled when the last chat or call entry goes away.
        if (ChatCallsNotificationsHolder.getInstance().getSummaryNotification() != null && mMissedChats.size() == 0 && mMissedCallsNotifications.size() == 0) {
            notifHelper.cancelNotification(ChatCallsNotificationsHolder.getInstance().getSummaryNotification().id);
        }
    }

    public void onNotificationRemoved(String id, boolean isChat) {
        if (isChat) {
            mMissedChats.remove(id);
        } else {
            mMissedCallsNotifications.remove(id);
        }
        hideGroupSummaryIfNeed();
    }

    public void removeNotification(String id, boolean isChat) {

        // By operator precedence this returns when the id is not tracked in the map chosen by
        // isChat, so unknown or repeated removals do nothing.
        if (isChat && mMissedChats.get(id) == null || !isChat && mMissedCallsNotifications.get(id) == null) {
            return;
        }

        // Chats are posted with notifyWithTag(id, ...), so they are cancelled with the same tag.
        if (isChat) {
            notifHelper.cancelNotificationWithTag(id, mMissedChats.get(id).first.id);
        } else {
            // Call notifications are cancelled by id alone, without a tag.
            notifHelper.cancelNotification(mMissedCallsNotifications.get(id).first.id);
        }
        onNotificationRemoved(id, isChat);
    }

    public static Bitmap getPeerNotifyBigIcon(String peerId, String dn) {
        if (peerId != null && !peerId.isEmpty()) {
            int imageSize = VCEngine.appInfo().getAppCtx().getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
            return AvatarHelper.getUserAvatarFromDB(peerId, dn, imageSize);
        } else {
            return null;
        }
    }

    /**
     * Only the "action_mesage" type yields an action: a reply button with inline text input whose
     * intent carries the first chatId, or an empty string if none is given. Any other type gives
     * an empty list.
     */
    public List<NotificationCompat.Action> getActions(String actionType, String... chatId) {
        List<NotificationCompat.Action> mActions = new ArrayList<>();
        if (actionType.equals("action_mesage")) {
            String id = chatId.length > 0 ? chatId[0] : "";
            Intent replyIntent = new Intent(VCEngine.appInfo().getAppCtx(), NotificationActionService.class);
            replyIntent.setAction(CustomIntent.ACTION_CHAT_REPLY);
            replyIntent.putExtra(CustomIntent.EXTRA_ID, id);
            String replyLabel = getResources().getString(R.string.btn_reply);
            RemoteInput remoteInput = new RemoteInput.Builder(CustomIntent.KEY_TEXT_REPLY).setLabel(replyLabel).build();
            // From Android 12 a reply PendingIntent must be mutable so the system can add the
            // typed RemoteInput text; older versions update an existing matching intent instead.
            int chatMessageIntentFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
            // The truncated current time serves as request code, giving each reply PendingIntent
            // its own identity unless two are made in the same millisecond.
            NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(R.drawable.ic_action_btn_chat, getResources().getString(R.string.btn_reply), PendingIntent.getService(VCEngine.appInfo().getAppCtx(), (int) System.currentTimeMillis(), replyIntent, chatMessageIntentFlag)).addRemoteInput(remoteInput).build();
            mActions.add(replyAction);
        }
        return mActions;
    }

    private int getIconId(StatusBarResources.StatusBarResource resType) {
        return VCEngine.appInfo().getGuiHelper().getStatusBarResources().getIconId(resType);
    }

    private int getBigIconId(StatusBarResources.StatusBarResource resType) {
        return VCEngine.appInfo().getGuiHelper().getStatusBarResources().getBigIconId(resType);
    }
}
