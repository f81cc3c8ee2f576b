package com.vc.intent;

/**
 * A social network icon was received.
 */
public class EventSocialIconRecieved {
}
