package com.vc.intent.chat;

/**
 * A chat was initialized; wasCreated tells whether it was just created.
 */
public class EventOnChatInitialized {
    public final String chatId;
    public final boolean isGroup;
    public final boolean wasCreated;

    public EventOnChatInitialized(String chatId, boolean isGroup, boolean wasCreated) {
        this.chatId = chatId;
        this.isGroup = isGroup;
        this.wasCreated = wasCreated;
    }
}
