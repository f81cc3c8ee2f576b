package com.vc.intent;

/**
 * The login sequence must be checked again, for example after a token arrived.
 */
public class EventCheckLoginSequence {
}
