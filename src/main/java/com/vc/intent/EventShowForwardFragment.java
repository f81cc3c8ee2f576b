package com.vc.intent;

/**
 * The forward screen must be shown.
 */
public class EventShowForwardFragment {
}
