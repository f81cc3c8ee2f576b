package com.vc.intent;

import com.vc.data.chat.ChatPage;

/**
 * The chat of the given page must be shown.
 */
public class EventShowChatFragment {
    public final ChatPage chatPage;

    public EventShowChatFragment(ChatPage chatPage) {
        this.chatPage = chatPage;
    }
}
