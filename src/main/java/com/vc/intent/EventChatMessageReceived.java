/*
 * Holds one incoming chat message as final fields set once by the constructor: sender, text,
 * recipient, timestamp, chat id and a multi-recipient flag. The getters return the stored values
 * unchanged.
 */
package com.vc.intent;

/**
 * Event about chat message received.
 */

public class EventChatMessageReceived {
    /**
     * Fields are package-private as well as final, so classes in this package can read them
     * directly without the getters.
     */
    final String FromPeerId;
    final String ChatMessage;
    final String ToPeerId;
    final long Timestamp;
    final String ChatId;
    final boolean MultiRecipient;

    public EventChatMessageReceived(String fromPeerId, String message, String toPeerId, long timestamp, String chatId, boolean isMultiRecipient) {
        FromPeerId = fromPeerId;
        ChatMessage = message;
        ToPeerId = toPeerId;
        Timestamp = timestamp;
        MultiRecipient = isMultiRecipient;
        ChatId = chatId;
    }

    public String getFromPeerId() {
        return FromPeerId;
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
