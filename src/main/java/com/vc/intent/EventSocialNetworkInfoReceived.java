package com.vc.intent;

/**
 * Social network info was received.
 */
public class EventSocialNetworkInfoReceived {
}
