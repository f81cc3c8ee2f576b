package com.vc.intent.chat;

import com.vc.jnilib.chat.JniChatItem;

/**
 * A requested chat item arrived.
 */
public class EventGetItemCallback {
    public final JniChatItem item;

    public EventGetItemCallback(JniChatItem item) {
        this.item = item;
    }
}
