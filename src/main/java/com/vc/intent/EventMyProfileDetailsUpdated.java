package com.vc.intent;

/**
 * The own profile details changed.
 */
public class EventMyProfileDetailsUpdated {
}
