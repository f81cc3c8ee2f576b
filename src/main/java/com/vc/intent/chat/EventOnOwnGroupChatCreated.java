package com.vc.intent.chat;

/**
 * A group chat created by the user got its id.
 */
public class EventOnOwnGroupChatCreated {
    public final String chatId;

    public EventOnOwnGroupChatCreated(String chatId) {
        this.chatId = chatId;
    }
}
