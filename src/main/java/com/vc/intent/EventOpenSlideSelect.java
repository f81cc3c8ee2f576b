package com.vc.intent;

/**
 * The user asked to open the slide selection.
 */
public class EventOpenSlideSelect {
}
