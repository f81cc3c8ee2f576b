package com.vc.intent;

/**
 * Search from the action bar was requested.
 */
public class EventSearchWActionBar {
}
