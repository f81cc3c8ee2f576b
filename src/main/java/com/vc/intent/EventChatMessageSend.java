/*
 * Holds one outgoing chat message as final fields set once by the constructor. It has the same
 * shape as the received-message event but no sender field, and the getters return the stored
 * values unchanged.
 */
package com.vc.intent;

/**
 * Event about chat message send.
 */

public class EventChatMessageSend {
    /**
     * Package-private final fields, readable directly within this package.
     */
    final String ChatMessage;
    final String ToPeerId;
    final long Timestamp;
    final String ChatId;
    final boolean MultiRecipient;

    public EventChatMessageSend(String message, String toPeerId, long timestamp, String chatId, boolean isMultiRecipient) {
        ChatMessage = message;
        ToPeerId = toPeerId;
        Timestamp = timestamp;
        MultiRecipient = isMultiRecipient;
        ChatId = chatId;
    }

    public String getChatMessage() {
        return ChatMessage;
    }

    public String getToPeerId() {
        return ToPeerId;
    }

    public long getTimestamp() {
        return Timestamp;
    }

    public String getChatId() {
        return ChatId;
    }

    public boolean isMultiRecipient() {
        return MultiRecipient;
    }
}
