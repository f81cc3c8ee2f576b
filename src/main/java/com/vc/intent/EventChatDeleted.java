package com.vc.intent;

/**
 * A chat was deleted.
 */
public class EventChatDeleted {
    public final String chatId;

    public EventChatDeleted(String chatId) {
        this.chatId = chatId;
    }
}
