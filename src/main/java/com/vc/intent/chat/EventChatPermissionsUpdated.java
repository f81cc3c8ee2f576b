package com.vc.intent.chat;

/**
 * The permissions in a chat were updated.
 */
public class EventChatPermissionsUpdated {
    public final String chatId;

    public EventChatPermissionsUpdated(String chatId) {
        this.chatId = chatId;
    }
}
