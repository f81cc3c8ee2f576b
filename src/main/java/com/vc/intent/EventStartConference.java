package com.vc.intent;

/**
 * A conference started.
 */
public class EventStartConference {
}
