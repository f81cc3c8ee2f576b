package com.vc.intent;

/**
 * Unread chat marks must be cleared.
 */
public class EventClearUnreadChats {
}
