package com.vc.intent;

/**
 * The contacts sort mode changed.
 */
public class EventSortModeChanged {
}
