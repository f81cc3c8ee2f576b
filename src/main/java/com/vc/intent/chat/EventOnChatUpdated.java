package com.vc.intent.chat;

/**
 * A chat was updated.
 */
public class EventOnChatUpdated {
    public final String chatId;

    public EventOnChatUpdated(String chatId) {
        this.chatId = chatId;
    }
}
