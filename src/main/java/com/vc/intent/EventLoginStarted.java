package com.vc.intent;

/**
 * Login started.
 */
public class EventLoginStarted {
}
