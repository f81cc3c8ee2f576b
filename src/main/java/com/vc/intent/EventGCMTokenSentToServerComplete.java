package com.vc.intent;

/**
 * The push token was sent to the server.
 */
public class EventGCMTokenSentToServerComplete {
}
