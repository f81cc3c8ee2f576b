package com.vc.intent.chat;

/**
 * A file message in a chat changed.
 */
public class EventOnFileMessageChanged {
    public final String chatId;
    public final String msgId;

    public EventOnFileMessageChanged(String chatId, String msgId) {
        this.chatId = chatId;
        this.msgId = msgId;
    }
}
