package com.vc.intent;

/**
 * The app theme changed.
 */
public class EventThemeChange {
}
