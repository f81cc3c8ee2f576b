package com.vc.intent;

/**
 * A call started from an external scheme was cancelled.
 */
public class EventCancelVisicall {
}
