/*
 * Chat-list row built from a JniChatItem. The unread count and group flag are read from
 * ChatManagerHelper once in the constructor and then stay fixed, while the interlocutor, display
 * name and preview text are looked up again on each call. A chat that is not point-to-point counts
 * as a group, which switches the interlocutor and display name to the group title.
 */
package com.vc.gui.logic.listview;

import android.text.SpannableStringBuilder;

import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.ContactRowType;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.model.VCEngine;
import com.vc.utils.ChatUtils;

public class ContactChatRow {

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    private static final boolean PRINT_LOG = false;

    private JniChatItem jniChatItem;
    private final int mUnreadCount;
    private boolean isGroup;

    /**
     * jniChatItem must be non-null. The unread count is a snapshot taken here, so later changes
     * show only in a newly built row.
     */
    public ContactChatRow(JniChatItem jniChatItem) {
        this.jniChatItem = jniChatItem;
        this.mUnreadCount = ChatManagerHelper.getUnreadItemCount(jniChatItem.chatId);
        this.isGroup = !ChatManagerHelper.isP2PChat(jniChatItem.chatId);
    }

    public int getViewType() {
        return ContactRowType.RECIPIENT_CHAT;
    }

    public PeerDescription getPeerDesc() {
        return null;
    }

    public boolean getShowMenuFlag() {
        return false;
    }

    public void setShowMenuFlag(boolean _flag) {
    }

    public Long getDate() {
        return jniChatItem.time;
    }

    public Integer getUnreadCount() {
        return mUnreadCount;
    }

    public Boolean isGroup() {
        return this.isGroup;
    }

    /**
     * The result is a peer id for a one-to-one chat but a title for a group, so callers cannot
     * assume it is an id.
     */
    public String getInterlocutor() {
        if (!this.isGroup) {
            return ChatManagerHelper.getPeerIdByChatId(jniChatItem.chatId);
        } else {
            return ChatManagerHelper.getGroupChatTitle(jniChatItem.chatId);
        }
    }

    /**
     * Rebuilt from the stored item on every call.
     */
    public SpannableStringBuilder getPreviewTxt() {
        return ChatUtils.makeContactViewHolderChatTxt(jniChatItem, null);
    }

    public String getChatId() {
        return jniChatItem.chatId;
    }

    /**
     * For one-to-one chats the peer id is resolved to a display name through the JNI manager; for
     * groups this returns the same title as getInterlocutor.
     */
    public String getDisplayName() {
        if (!this.isGroup) {
            return VCEngine.getManagers().getAppLogic().getJniManager().GetDisplayName(ChatManagerHelper.getPeerIdByChatId(jniChatItem.chatId));
        } else {
            return ChatManagerHelper.getGroupChatTitle(jniChatItem.chatId);
        }
    }
}
