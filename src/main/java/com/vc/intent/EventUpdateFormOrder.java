package com.vc.intent;

/**
 * The order of app screens must be updated.
 */
public class EventUpdateFormOrder {
}
