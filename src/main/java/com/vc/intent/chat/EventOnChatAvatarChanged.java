package com.vc.intent.chat;

/**
 * The avatar of a chat changed.
 */
public class EventOnChatAvatarChanged {
    public final String chatId;

    public EventOnChatAvatarChanged(String chatId) {
        this.chatId = chatId;
    }
}
