package com.vc.intent.chat;

/**
 * The unread count of a chat changed.
 */
public class EventOnUnreadCountUpdated {
    public final String chatId;
    public final int unreadCount;

    public EventOnUnreadCountUpdated(String chatId, int unreadCount) {
        this.chatId = chatId;
        this.unreadCount = unreadCount;
    }
}
