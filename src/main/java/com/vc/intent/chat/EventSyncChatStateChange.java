package com.vc.intent.chat;

/**
 * Syncing a chat started or ended.
 */
public class EventSyncChatStateChange {
    public final String chatId;
    public final boolean started;

    public EventSyncChatStateChange(String chatId, boolean started) {
        this.chatId = chatId;
        this.started = started;
    }
}
