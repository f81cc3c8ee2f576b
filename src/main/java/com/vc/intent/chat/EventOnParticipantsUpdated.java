package com.vc.intent.chat;

/**
 * The participants of a chat were updated.
 */
public class EventOnParticipantsUpdated {
    public final String chatId;

    public EventOnParticipantsUpdated(String chatId) {
        this.chatId = chatId;
    }
}
