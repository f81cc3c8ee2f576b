/*
 * Decides whether the local user may perform each chat action, based on the global chat state
 * reported by JniChatManager. In NEW_CHAT state, each check reads one entry from the per-chat
 * permission list returned by GetPermissions, indexed by the ordinal of the private Permissions
 * enum. In any other state, each check returns a fixed default: true for reading, clearing own
 * history, emoji and banning, and false for the rest. Sending in OLD_CHAT instead depends on
 * whether the chat is one-to-one or the live group conference. Nothing is cached, so every call
 * queries the manager again.
 */
package com.vc.jnilib.chat;

import com.vc.jnilib.FSM;
import com.vc.model.VCEngine;

public class ChatPermissionHelper {

    /**
     * A null or empty id yields false without asking the manager; otherwise the permission's
     * ordinal is the index into the returned list, so the enum order fixes which entry is read.
     */
    private static boolean getPermission(String chatId, Permissions perm){
        if (chatId == null || chatId.isEmpty()) return false;
        return JniChatManager.GetInstance().GetPermissions(chatId).get(perm.ordinal());
    }

    // chat state 1 is chat v1, chat state 2 is chat v2
    public static boolean canSendMessages(String chatId, boolean isGroup){
        // Only OLD_CHAT and NEW_CHAT are handled here; any other state falls through to the final
        // false.
        switch (JniChatManager.getChatState()) {
            case JniChatManager.ChatState.OLD_CHAT:
                // One-to-one chats may always send in the old model, while a group chat may send
                // only while it is the current group conference.
                return (!isGroup || isMultiRecipientChatV1Alive(chatId));
            case JniChatManager.ChatState.NEW_CHAT:
                // chatId must be non-null on this path, because isEmpty is called before
                // getPermission's own null check.
                if (!chatId.isEmpty()) {
                    return getPermission(chatId, Permissions.send_text);
                }
                else return false;
        }
        return false;
    }

    /**
     * Outside NEW_CHAT, reading is allowed by default rather than denied.
     */
    public static boolean canReadMessages(String chatId){
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT){
            return getPermission(chatId, Permissions.read_msgs);
        }
        return true;
    }

    public static boolean canAddPaticipant(String chatId){
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT){
            return getPermission(chatId, Permissions.add_part);
        }
        return false;
    }

    public static boolean canRemovePaticipant(String chatId){
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT){
            return getPermission(chatId, Permissions.remove_part);
        }
        return false;
    }

    public static boolean canEditOwnMessage(String chatId){
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
            return getPermission(chatId, Permissions.edit_own_msg);
        }
        return false;
    }

    public static boolean canRemoveOwnMessageForSelf(String chatId){
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
            return getPermission(chatId, Permissions.remove_own_msg_for_self);
        }
        return false;
    }

    public static boolean canRemoveOwnMessageForAll(String chatId){
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
            return getPermission(chatId, Permissions.remove_own_msg_for_all);
        }
        return false;
    }

    public static boolean canRemoveAnotherMessageForSelf(String chatId){
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
            return getPermission(chatId, Permissions.remove_anothers_msg_for_self);
        }
        return false;
    }

    public static boolean canRemoveAnotherMessageForAll(String chatId){
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
            return getPermission(chatId, Permissions.remove_anothers_msg_for_all);
        }
        return false;
    }

    /**
     * Like reading, emoji and banning, clearing own history defaults to allowed when not in
     * NEW_CHAT.
     */
    public static boolean canClearHistoryForSelf(String chatId){
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
            return getPermission(chatId, Permissions.clear_history_for_self);
        }
        return true;
    }

    public static boolean canClearHistoryForAll(String chatId){
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
            return getPermission(chatId, Permissions.clear_history_for_all);
        }
        return false;
    }

    public static boolean canReplyToMessage(String chatId){
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
            return getPermission(chatId, Permissions.reply_to_msg);
        }
        return false;
    }

    public static boolean canForwardMessage(String chatId){
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
            return getPermission(chatId, Permissions.forward_msg);
        }
        return false;
    }

    public static boolean canSendFile(String chatId){
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
            return getPermission(chatId, Permissions.send_file);
        }
        return false;
    }

    public static boolean canSendGeoLocation(String chatId){
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
            return getPermission(chatId, Permissions.send_geolocation);
        }
        return false;
    }

    public static boolean canSendContact(String chatId){
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
            return getPermission(chatId, Permissions.send_contact);
        }
        return false;
    }

    public static boolean canSendEmoji(String chatId){
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
            return getPermission(chatId, Permissions.send_emoji);
        }
        return true;
    }

    public static boolean canSendSticker(String chatId){
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
            return getPermission(chatId, Permissions.send_sticker);
        }
        return false;
    }

    public static boolean canPinMessage(String chatId){
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
            return getPermission(chatId, Permissions.pin_msg);
        }
        return false;
    }

    public static boolean canEditChatTitle(String chatId){
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
            return getPermission(chatId, Permissions.edit_chat_title);
        }
        return false;
    }

    public static boolean canEditChatAvatar(String chatId){
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
            return getPermission(chatId, Permissions.edit_chat_avatar);
        }
        return false;
    }

    public static boolean canChangeParticipantRole(String chatId){
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
            return getPermission(chatId, Permissions.change_part_role);
        }
        return false;
    }

    public static boolean canGrantPermissionToParticipant(String chatId){
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
            return getPermission(chatId, Permissions.grant_permission_to_part);
        }
        return false;
    }

    /**
     * Banning is one of the few actions that default to true outside NEW_CHAT.
     */
    public static boolean canBanParticipant(String chatId){
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
            return getPermission(chatId, Permissions.ban_part);
        }
        return true;
    }

    public static boolean canRevokePermissionFromParticipant(String chatId){
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
            return getPermission(chatId, Permissions.revoke_permission_from_part);
        }
        return false;
    }

    public static boolean canChangeChatOwner(String chatId){
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
            return getPermission(chatId, Permissions.change_chat_owner);
        }
        return false;
    }

    /**
     * All three conditions must hold: an active conference, which must be a group call, and whose
     * id equals chatId. The id comparison runs last and needs a non-null chatId.
     */
    public static boolean isMultiRecipientChatV1Alive(String chatId) {
        return VCEngine.getManagers().getAppLogic().getConferenceManager().isConference() &&
                VCEngine.getManagers().getAppLogic().getConferenceManager().isGroupCall() &&
                chatId.equals(FSM.GetConferenceId());
    }

    /**
     * Ordinals serve as indices into the permission list, so send_text reads index 1 and
     * change_chat_owner reads index 25. Inserting or reordering constants shifts every check after
     * that point.
     */
    private enum Permissions {
        read_msgs,
        send_text,
        add_part,
        remove_part,
        edit_own_msg,
        remove_own_msg_for_self,
        remove_own_msg_for_all,
        remove_anothers_msg_for_self,
        remove_anothers_msg_for_all,
        clear_history_for_self,
        clear_history_for_all,
        reply_to_msg,
        forward_msg,
        send_file,
        send_geolocation,
        send_contact,
        send_emoji,
        send_sticker,
        pin_msg,
        edit_chat_title,
        edit_chat_avatar,
        change_part_role,
        grant_permission_to_part,
        revoke_permission_from_part,
        ban_part,
        change_chat_owner
    }
}
