/*
 * Event object naming the chat a participant joined and carrying that participant's native
 * description; both fields are set once in the constructor.
 */
package com.vc.intent.chat;

import com.vc.jnilib.chat.JniParticipant;

/**
 * A participant was added to a chat.
 */
public class EventOnParticipantAdded {
    public final String chatId;
    public final JniParticipant participant;

    public EventOnParticipantAdded(String chatId, JniParticipant participant) {
        this.chatId = chatId;
        this.participant = participant;
    }
}
