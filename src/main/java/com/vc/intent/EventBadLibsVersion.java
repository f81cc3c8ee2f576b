package com.vc.intent;

/**
 * The native library's version does not match the one the app was built for; posted sticky.
 */
public class EventBadLibsVersion {
}
