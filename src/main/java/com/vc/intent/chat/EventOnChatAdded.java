package com.vc.intent.chat;

/**
 * A chat was added.
 */
public class EventOnChatAdded {
    public final String chatId;

    public EventOnChatAdded(String chatId) {
        this.chatId = chatId;
    }
}
