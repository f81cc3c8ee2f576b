package com.vc.intent;

/**
 * The server is unavailable.
 */
public class EventServerUnavailable {
}
