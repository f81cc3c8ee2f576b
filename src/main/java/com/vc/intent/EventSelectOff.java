package com.vc.intent;

/**
 * Multi-select mode must be turned off.
 */
public class EventSelectOff {
}
