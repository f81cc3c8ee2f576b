package com.vc.intent;

/**
 * The user rights changed.
 */
public class EventUserRightUpdated {
}
