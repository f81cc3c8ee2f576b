package com.vc.data.chat;

/**
 * Unsent text kept for a chat, with the time it was saved.
 */
public class DraftLocal {
    public final String chatId;
    public final String draftStr;
    public final long time;

    public DraftLocal(String chatId, String draftStr, long time) {
        this.chatId = chatId;
        this.draftStr = draftStr;
        this.time = time;
    }
}
