package com.vc.intent.chat;

import com.vc.jnilib.chat.JniChatItem;

/**
 * A chat message arrived for the address book.
 */
public class EventOnMessageAddedAB {
    public final JniChatItem jniChatItem;

    public EventOnMessageAddedAB(JniChatItem jniChatItem) {
        this.jniChatItem = jniChatItem;
    }
}
