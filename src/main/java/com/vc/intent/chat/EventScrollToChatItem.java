package com.vc.intent.chat;

/**
 * The chat must scroll to the item with the given id.
 */
public class EventScrollToChatItem {
    public final String itemId;

    public EventScrollToChatItem(String itemId) {
        this.itemId = itemId;
    }
}
