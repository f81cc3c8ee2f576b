package com.vc.intent;

/**
 * The contacts in the chat must be updated.
 */
public class EventRequestUpdateContactsInChat {
}
