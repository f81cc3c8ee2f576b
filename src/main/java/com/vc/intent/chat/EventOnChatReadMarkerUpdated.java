package com.vc.intent.chat;

/**
 * The read marker of a chat was updated.
 */
public class EventOnChatReadMarkerUpdated {
    public final String chatId;

    public EventOnChatReadMarkerUpdated(String chatId) {
        this.chatId = chatId;
    }
}
