package com.vc.intent;

/**
 * The attach button of the chat toolbar was pressed.
 */
public class EventAttachButtonPressed {
}
