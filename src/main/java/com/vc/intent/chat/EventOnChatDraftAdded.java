package com.vc.intent.chat;

import com.vc.data.chat.DraftLocal;

/**
 * A draft was saved for a chat.
 */
public class EventOnChatDraftAdded {
    public final DraftLocal draftLocal;

    public EventOnChatDraftAdded(DraftLocal draftLocal) {
        this.draftLocal = draftLocal;
    }
}
