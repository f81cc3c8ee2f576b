package com.vc.intent.chat;

/**
 * The chat state changed; a non-zero state means chats are active.
 */
public class EventChatStateActivated {
    public final int mState;

    public EventChatStateActivated(int mState) {
        this.mState = mState;
    }
}
