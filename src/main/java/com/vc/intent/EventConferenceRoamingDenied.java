package com.vc.intent;

/**
 * Joining the conference was denied because of roaming.
 */
public class EventConferenceRoamingDenied {
}
