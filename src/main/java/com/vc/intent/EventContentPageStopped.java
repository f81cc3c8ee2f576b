package com.vc.intent;

/**
 * The content page stopped.
 */
public class EventContentPageStopped {
}
