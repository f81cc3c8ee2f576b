package com.vc.intent;

/**
 * The outgoing call was rejected.
 */
public class EventCallRejected {
}
