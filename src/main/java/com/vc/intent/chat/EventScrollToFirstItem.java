package com.vc.intent.chat;

/**
 * The chat must scroll to its first item.
 */
public class EventScrollToFirstItem {
}
