/*
 * Handles notification actions as an IntentService, which processes queued intents one at a time
 * off the main thread. The intent action picks the work. Actions can clear notification rows,
 * record that the overlay notification was removed, or clear missed call and chat entries from the
 * offline and in-memory stores. They can also send an inline chat reply, mark a chat as read, or
 * accept or reject a conference request. Whatever the action, even a null one, a sticky
 * EventNotificationStateChanged carrying the action is posted at the end.
 */
package com.vc.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

import com.vc.app.App;
import com.vc.data.OfflineNotificationStorage;
import com.vc.data.enums.JniParticipantRole;
import com.vc.data.enums.JniRoleInquiryAnswer;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.activities.Call;
import com.vc.intent.CustomIntent;
import com.vc.intent.EventNotificationStateChanged;
import com.vc.intent.EventUnreadChatUpdated;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.listeners.PhoneStateChangeHandler;
import com.vc.model.FutureExecutor;
import com.vc.model.NotifyHelper;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;

import de.greenrobot.event.EventBus;

public class NotificationActionService extends IntentService {

    private static final String TAG = NotificationActionService.class.getSimpleName();
    // Number of last messages marked as read from a notification
    private static final int NOTIFICATION_MAX_MESSAGE_COUNT = 6;

    /**
     * This constructor takes no arguments, which lets the platform create the service; it names
     * the worker thread with TAG.
     */
    public NotificationActionService() {
        super(TAG);
    }

    public NotificationActionService(String name) {
        super(name);
        AppLogger.d(TAG, "name = " + name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppLogger.d(TAG, "onHandleIntent. clear notifications");
        String action = intent.getAction();
        // A missing action is logged, and the sticky event below is still posted with a null
        // action.
        if (action == null) {
            AppLogger.e(TAG, "onHandleIntent. No action");
        } else if (action.equals(CustomIntent.ACTION_CLEAR_NEW_CONTACT_NOTIFICATION_ROW)) {
            VCEngine.getManagers().getData().getNotificationsStorage().clearPeerAddedNotify();
        } else if (action.equals(CustomIntent.ACTION_CLEAR_OVERLAY_PERMISSION_NOTIFICATION_ROW)) {
            PreferencesManager preferencesManager = new PreferencesManager(getApplicationContext());
            preferencesManager.setAboveOtherAppsNotificationsHasBeenRemoved(true);
        } else if (action.equals(CustomIntent.ACTION_MISSED_CALL_NOTIFICATION_CLEAR)) {
            clearNotification(intent.getStringExtra(CustomIntent.EXTRA_ID), false);
        } else if (action.equals(CustomIntent.ACTION_MISSED_CHAT_NOTIFICATION_CLEAR)) {
            clearNotification(intent.getStringExtra(CustomIntent.EXTRA_ID), true);
        } else if (action.equals(CustomIntent.ACTION_CHAT_REPLY)) {
            if ( !App.isAppForeground() ) {
                // With the app in the background, the reply goes through the engine executor: sent
                // at once while the engine runs, else once it has started.
                VCEngine.getExecutor().addRunnableHolder(new FutureExecutor.
                        RunnableHolder(() -> {
                            reply(intent );
                        }));

                // Отображает форму и инициализирует подключение
                PhoneStateChangeHandler.getInstance();
                // Tells the network helper the app is coming to the foreground, which brings up
                // the connection the queued reply waits on.
                VCEngine.getManagers().getAppLogic().getCheckNetworkHelper().appGoesForeground();
            } else{
                reply(intent);
            }
        } else if (action.equals(CustomIntent.ACTION_CHAT_MARK_AS_READ)) {
            markAsRead(intent);
        } else if (action.equals(CustomIntent.ACTION_REJECT_REQUEST)) {
            String id = intent.getStringExtra(CustomIntent.EXTRA_PEER_ID);
            // -1 means no notification id was supplied, so no notification is cancelled below.
            int nId = intent.getIntExtra(CustomIntent.EXTRA_ID, -1);
            int requestType = intent.getIntExtra(CustomIntent.REQUEST_TYPE, 0);
            int role = intent.getIntExtra(CustomIntent.REQUEST_ROLE, -1);
            // The request type indexes NotificationType.values(). A missing extra gives 0, the
            // first constant, and a value outside the constant range throws
            // ArrayIndexOutOfBoundsException.
            handleRequest(id, Call.NotificationType.values()[requestType], false, role);
            if (nId != -1) {
                NotifyHelper.getInstance().cancelNotification(nId);
            }
        } else if (action.equals(CustomIntent.ACTION_ACCEPT_REQUEST)) {
            String id = intent.getStringExtra(CustomIntent.EXTRA_PEER_ID);
            int requestType = intent.getIntExtra(CustomIntent.REQUEST_TYPE, 0);
            int nId = intent.getIntExtra(CustomIntent.EXTRA_ID, -1);
            int role = intent.getIntExtra(CustomIntent.REQUEST_ROLE, -1);
            handleRequest(id, Call.NotificationType.values()[requestType], true, role);
            if (nId != -1) {
                NotifyHelper.getInstance().cancelNotification(nId);
            }
        }
        // Posted as sticky, so a subscriber that registers later still receives the last action.
        EventBus.getDefault().postSticky(new EventNotificationStateChanged(action));
    }

    /**
     * Removes the entry both from the OfflineNotificationStorage instance and from the engine's
     * notifications storage. The id comes straight from the intent extra and may be null.
     */
    private void clearNotification(String id, boolean isChat) {
        AppLogger.i(TAG, "clearNotification " + id + ", is chat - " + isChat);
        OfflineNotificationStorage.getInstance(VCEngine.appInfo().getAppCtx()).onNotificationRemoved(id, isChat);
        VCEngine.getManagers().getData().getNotificationsStorage().onNotificationRemoved(id, isChat);
    }

    /**
     * Returns early when the intent carries no remote input results. Nothing is sent unless both
     * the reply text and the id are non-empty.
     */
    public void reply(Intent intent) {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput == null) {
            return;
        }
        String text = remoteInput.getString(CustomIntent.KEY_TEXT_REPLY);
        String id = intent.getStringExtra(CustomIntent.EXTRA_ID);

        if (text != null && !text.isEmpty() && id != null && !id.isEmpty()) {
            String chatId = id;
            // In NEW_CHAT state the id is resolved to a peer-to-peer chat id. If no such chat id
            // is found, the id itself is used as the chat id.
            if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
                chatId = ChatManagerHelper.getP2PChatIdByPeer(id);
                if (chatId.isEmpty()) {
                    chatId = id;
                }
            }
            boolean isGroup = !ChatManagerHelper.isP2PChat(chatId);
            ChatManagerHelper.getMessageSender().sendTxtMessage(chatId, text, isGroup );
            // The notification is removed under the original id from the intent, not under the
            // resolved chat id.
            VCEngine.getManagers().getData().getNotificationsStorage().removeNotification(id, true);

            App.onApplicationBackground(true);
        }
    }

    /**
     * In NEW_CHAT state, resolves the chat id as reply does, falling back to the id on a null or
     * empty result. It then moves the read marker over up to the last 6 items. Otherwise it marks
     * the page read and posts EventUnreadChatUpdated. Either way, the notification for the id is
     * then removed.
     */
    public void markAsRead(Intent intent) {
        String id = intent.getStringExtra(CustomIntent.EXTRA_ID);
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
            String chatId = JniChatManager.GetInstance().PeerIdChat(id);
            if (chatId == null || chatId.isEmpty()) {
                chatId = id;
            }
            JniChatItem[] messages = JniChatManager.GetInstance().GetLastItems(chatId, NOTIFICATION_MAX_MESSAGE_COUNT);
            for (JniChatItem message : messages) {
                JniChatManager.GetInstance().ChangeReadMarker(chatId, message.id);
            }
        } else {
            JniChatManager.GetInstance().SetReadDoneForPageId(id);
            EventBus.getDefault().post(new EventUnreadChatUpdated(id, id, true));
        }
        VCEngine.getManagers().getData().getNotificationsStorage().removeNotification(id, true);
        App.onApplicationBackground(true);
    }

    /**
     * A negative answer to a role request or role invitation is sent as RIA_BY_PARTICIPANT.
     * Dialog types without a case do nothing.
     */
    public static void handleRequest(String peerId,Call.NotificationType dialogType, boolean positiveClick, int roleValue) {
        switch (dialogType) {
            case ENTRY_REQUEST: {
                if (positiveClick) {
                    // An accepted entry request invites the peer with false as the second
                    // argument; a rejected one calls RejectPeer.
                    VCEngine.getManagers().getAppLogic().getJniManager().InvitePeer(peerId, false);
                } else {
                    VCEngine.getManagers().getAppLogic().getJniManager().RejectPeer(peerId);
                }
                break;
            }
            case RECORD_REQUEST: {
                if (positiveClick) {
                    VCEngine.getManagers().getAppLogic().getJniManager().AcceptRecordRequest(peerId);
                } else {
                    VCEngine.getManagers().getAppLogic().getJniManager().RejectRecordRequest(peerId);
                }
                break;
            }
            case ROLE_REQUEST:
            case ROLE_INVITATION:
                // roleValue is converted as given, so the default of -1 from a missing extra is
                // passed to FromInt unchanged.
                JniParticipantRole role = JniParticipantRole.FromInt(roleValue);
                JniRoleInquiryAnswer answer = positiveClick ? JniRoleInquiryAnswer.RIA_POSITIVE
                        : JniRoleInquiryAnswer.RIA_BY_PARTICIPANT;
                VCEngine.getManagers().getAppLogic().getJniManager().AnswerRole(peerId, role, answer);
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.d(TAG, "onDestroy");
    }
}
