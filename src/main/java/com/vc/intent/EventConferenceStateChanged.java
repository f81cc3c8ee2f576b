package com.vc.intent;

/**
 * The conference state changed.
 */
public class EventConferenceStateChanged {
}
