package com.vc.intent.chat;

/**
 * The title of a chat changed.
 */
public class EventOnChatTitleChanged {
    public final String chatId;

    public EventOnChatTitleChanged(String chatId) {
        this.chatId = chatId;
    }
}
