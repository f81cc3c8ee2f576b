package com.vc.intent;

/**
 * Permissions must be requested.
 */
public class EventRequestPermission {
}
