package com.vc.intent;

/**
 * The unread chats changed.
 */
public class EventOnUnreadChatsUpdated {
}
