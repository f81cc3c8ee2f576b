package com.vc.intent;

/**
 * The internet connection state must be checked again.
 */
public class EventCheckInet {
}
