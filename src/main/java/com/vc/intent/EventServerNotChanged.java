package com.vc.intent;

/**
 * The server stayed the same.
 */
public class EventServerNotChanged {
}
