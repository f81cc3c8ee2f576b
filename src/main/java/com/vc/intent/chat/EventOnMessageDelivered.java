package com.vc.intent.chat;

/**
 * A message in a chat was delivered.
 */
public class EventOnMessageDelivered {
    public final String chatId;
    public final String msgId;

    public EventOnMessageDelivered(String chatId, String msgId) {
        this.chatId = chatId;
        this.msgId = msgId;
    }
}
