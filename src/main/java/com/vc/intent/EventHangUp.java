package com.vc.intent;

/**
 * The call was hung up.
 */
public class EventHangUp {
}
