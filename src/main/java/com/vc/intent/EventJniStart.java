package com.vc.intent;

/**
 * The native library started.
 */
public class EventJniStart {
}
