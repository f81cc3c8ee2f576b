package com.vc.intent.chat;

/**
 * A message was removed from a chat.
 */
public class EventOnMessageRemoved {
    public final String chatId;
    public final String msgId;

    public EventOnMessageRemoved(String chatId, String msgId) {
        this.chatId = chatId;
        this.msgId = msgId;
    }
}
