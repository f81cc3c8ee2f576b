package com.vc.intent;

/**
 * The user left the podium.
 */
public class EventRemovedFromPodium {
}
