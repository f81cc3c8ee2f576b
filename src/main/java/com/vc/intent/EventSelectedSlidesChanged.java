package com.vc.intent;

/**
 * The set of selected slides changed.
 */
public class EventSelectedSlidesChanged {
}
