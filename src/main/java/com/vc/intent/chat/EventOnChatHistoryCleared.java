package com.vc.intent.chat;

/**
 * The history of a chat was cleared.
 */
public class EventOnChatHistoryCleared {
    public final String chatId;

    public EventOnChatHistoryCleared(String chatId) {
        this.chatId = chatId;
    }
}
