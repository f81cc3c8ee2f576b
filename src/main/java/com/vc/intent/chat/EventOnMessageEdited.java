package com.vc.intent.chat;

/**
 * A message in a chat was edited.
 */
public class EventOnMessageEdited {
    public final String chatId;
    public final String msgId;

    public EventOnMessageEdited(String chatId, String msgId) {
        this.chatId = chatId;
        this.msgId = msgId;
    }
}
