package com.vc.jnilib.chat;

import com.vc.data.chat.ChatPage;
import com.vc.data.contacts.PeerDescription;
import com.vc.intent.chat.EventOnMessageAddedAB;
import com.vc.interfaces.INotificationsStorage;
import com.vc.jnilib.data.CallInfoJni;
import com.vc.jnilib.data.ChatV2MessageJni;
import com.vc.model.VCEngine;
import com.vc.utils.LibUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Chat questions and actions the screens share, answered through JniChatManager. With the new chat
 * API one-to-one chats have their own ids; with the old one the peer id is the chat id.
 */
public class ChatManagerHelper {

    private static final String IMAGE_MIME_PREFIX = "image/";
    private static final String VIDEO_MIME_PREFIX = "video/";

    private static JniChatManager chats() {
        return JniChatManager.GetInstance();
    }

    public static boolean isNewChatApi() {
        return JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT;
    }

    public static ChatMessageSender getMessageSender() {
        return MessageSender.getInstance();
    }

    /**
     * A chat the engine does not know yet counts as one-to-one when its id is a peer id (has "@").
     */
    public static boolean isP2PChat(String chatId) {
        JniChatTypes.ChatType type = chats().GetChatType(chatId);
        return type == JniChatTypes.ChatType.p2p
                || type == JniChatTypes.ChatType.undef && chatId != null && chatId.contains("@");
    }

    public static boolean isP2PChatItem(JniChatItem item) {
        return isP2PChat(item.chatId);
    }

    public static String getP2PChatIdByPeer(String peerId) {
        return isNewChatApi() ? chats().PeerIdChat(peerId) : peerId;
    }

    public static String getPeerIdByChatId(String chatId) {
        return isNewChatApi() ? chats().ChatPeerId(chatId) : chatId;
    }

    /**
     * The other side of a one-to-one chat: the chat's peer for own messages, else the author.
     */
    public static String getPeerIdByP2PChatItem(JniChatItem item) {
        return item.isMy ? getPeerIdByChatId(item.chatId) : item.peerId;
    }

    public static String getGroupChatTitle(String chatId) {
        return chats().GetChatTitle(chatId);
    }

    public static ArrayList<String> getParticipants(String chatId) {
        String[] participants = chats().GetParticipants(chatId);
        return participants == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(participants));
    }

    public static boolean canWriteToChat(String chatId, boolean isGroup) {
        return ChatPermissionHelper.canSendMessages(chatId, isGroup);
    }

    public static int getUnreadItemCount(String chatId) {
        return (int) chats().GetNumberOfUnreadMessages(chatId);
    }

    /**
     * Asks for items; they arrive through JniChatManager.GetItemsCallback.
     */
    public static void GetItems(String chatId, String targetMsgId, int limit, boolean getGreaterMsgs) {
        chats().GetItems(chatId, targetMsgId, limit, getGreaterMsgs);
    }

    public static JniChatItem getLatsItemOfChat(String chatId) {
        return chats().GetLastMessage(chatId);
    }

    /**
     * The last message of every chat that has one, newest first.
     */
    public static ArrayList<JniChatItem> getLastChatItems() {
        ArrayList<JniChatItem> items = new ArrayList<>();
        JniChatInfo[] infos = chats().GetChatsInfo();
        if (infos != null) {
            for (JniChatInfo info : infos) {
                JniChatItem item = chats().GetLastMessage(info.chatId);
                if (item != null) {
                    items.add(item);
                }
            }
        }
        Collections.sort(items);
        return items;
    }

    public static ArrayList<JniChatItem> getLastItemsOffChatsN(int count) {
        ArrayList<JniChatItem> items = getLastChatItems();
        return items.size() > count ? new ArrayList<>(items.subList(0, count)) : items;
    }

    public static List<JniChatItem> getUnreadChatItems(int count) {
        List<JniChatItem> items = new ArrayList<>();
        ChatV2MessageJni[] unread = chats().GetUnread(count);
        if (unread != null) {
            for (ChatV2MessageJni message : unread) {
                items.add(new JniChatItem(message));
            }
        }
        return items;
    }

    /**
     * Position of the item with this id, or -1.
     */
    public static int getIndxById(List<JniChatItem> items, String id) {
        for (int i = 0; i < items.size(); i++) {
            if (id.equals(items.get(i).id)) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isItemsOnlyYours(List<JniChatItem> items) {
        for (JniChatItem item : items) {
            if (!item.isMy) {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves the chat's read marker to this item.
     */
    public static void setReadDoneToChat(JniChatItem item) {
        chats().ChangeReadMarker(item.chatId, item.id);
    }

    public static void clearChatHistory(String chatId, boolean forEveryone) {
        chats().ClearHistory(chatId, forEveryone);
    }

    public static void deleteChat(String chatId, boolean forEveryone) {
        if (isP2PChat(chatId)) {
            chats().DeleteP2PChat(getPeerIdByChatId(chatId), forEveryone);
        } else {
            chats().DeleteGroupChat(chatId, forEveryone);
        }
    }

    /**
     * Deletes every chat, for this user only.
     */
    public static void deleteAllChats() {
        JniChatInfo[] infos = chats().GetChatsInfo();
        if (infos != null) {
            for (JniChatInfo info : infos) {
                deleteChat(info.chatId, false);
            }
        }
    }

    public static void deleteMessages(List<JniChatItem> items, boolean forEveryone) {
        for (JniChatItem item : items) {
            String target = isP2PChat(item.chatId) ? getPeerIdByChatId(item.chatId) : item.chatId;
            chats().DeleteMessage(target, item.id, forEveryone);
        }
    }

    /**
     * A new message: the address book shows it (sticky, it removes the event when handled); one
     * from someone else raises a notification unless its chat's notifications are muted.
     */
    public static void onMessageAdded(JniChatItem item) {
        EventBus.getDefault().postSticky(new EventOnMessageAddedAB(item));
        if (!item.isMy) {
            INotificationsStorage storage = VCEngine.getManagers().getData().getNotificationsStorage();
            if (!storage.isChatNotifyBlocked(item.chatId)) {
                storage.showChatMessageNotification(item.peerId, isP2PChatItem(item), item.chatId, item);
            }
        }
    }

    /**
     * Item type by MIME type: images and videos, everything else a file.
     */
    public static JniChatTypes.ItemType castToType(String mimeType) {
        String mime = mimeType == null ? "" : mimeType.toLowerCase();
        if (mime.startsWith(IMAGE_MIME_PREFIX)) {
            return JniChatTypes.ItemType.ITImage;
        }
        if (mime.startsWith(VIDEO_MIME_PREFIX)) {
            return JniChatTypes.ItemType.ITVideo;
        }
        return JniChatTypes.ItemType.ITFile;
    }

    /**
     * A file item counts as image or video by its file's MIME type; other items keep their type.
     */
    public static JniChatTypes.ItemType considerAsType(JniChatItem item) {
        JniFileInfo fileInfo = item.GetFileInfo();
        if (item.type == JniChatTypes.ItemType.ITFile && fileInfo != null) {
            return castToType(fileInfo.mime);
        }
        return item.type;
    }

    public static boolean isChatFileItem(JniChatItem item) {
        return item.GetFileInfo() != null;
    }

    public static boolean isChatPartActionItem(JniChatItem item) {
        return item.type == JniChatTypes.ItemType.ITAddPart
                || item.type == JniChatTypes.ItemType.ITRemovePart
                || item.type == JniChatTypes.ItemType.ITLeaveChat;
    }

    public static boolean isChatNameActionItem(JniChatItem item) {
        return item.type == JniChatTypes.ItemType.ITEditChatTitle
                || item.type == JniChatTypes.ItemType.ITEditChatAvatar;
    }

    public static boolean isInfoActionItem(JniChatItem item) {
        return isChatPartActionItem(item) || isChatNameActionItem(item);
    }

    /**
     * The chat of the running call: the conference's linked chat, or the chat with the peer.
     */
    public static String getLinkedChatIdForCurrentCall() {
        if (VCEngine.getManagers().getAppLogic().getConferenceManager().isGroupCall()) {
            return chats().GetLinkedChat(LibUtils.getInstance().getConferenceSID());
        }
        return getP2PChatIdByPeer(VCEngine.getManagers().getAppLogic().getConferenceManager().getInterlocutorId());
    }

    /**
     * Null when the call has no chat.
     */
    public static ChatPage getChatPageForCurrentCall() {
        String chatId = getLinkedChatIdForCurrentCall();
        if (chatId == null || chatId.isEmpty()) {
            return null;
        }
        if (VCEngine.getManagers().getAppLogic().getConferenceManager().isGroupCall()) {
            return new ChatPage(chatId, getGroupChatTitle(chatId), getParticipants(chatId));
        }
        return new ChatPage(VCEngine.getManagers().getAppLogic().getConferenceManager().getInterlocutorId(), chatId);
    }

    /**
     * The chat linked to a finished conference of the history, or null when it has none.
     */
    public static ChatPage getChatPageCompletedConference(PeerDescription peer) {
        CallInfoJni callInfo = peer.getCallInfo();
        if (callInfo == null) {
            return null;
        }
        String chatId = chats().GetLinkedChat(callInfo.getIdFull());
        if (chatId == null || chatId.isEmpty()) {
            return null;
        }
        return new ChatPage(chatId, getGroupChatTitle(chatId), getParticipants(chatId));
    }
}
