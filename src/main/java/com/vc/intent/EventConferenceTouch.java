package com.vc.intent;

/**
 * The conference view was touched.
 */
public class EventConferenceTouch {
}
