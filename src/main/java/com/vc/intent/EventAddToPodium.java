package com.vc.intent;

/**
 * The user was put on the podium.
 */
public class EventAddToPodium {
}
