package com.vc.intent.chat;

/**
 * A participant was removed from a chat.
 */
public class EventOnParticipantRemoved {
    public final String chatId;
    public final String partId;

    public EventOnParticipantRemoved(String chatId, String partId) {
        this.chatId = chatId;
        this.partId = partId;
    }
}
