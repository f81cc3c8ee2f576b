package com.vc.intent;

/**
 * The capture mode changed.
 */
public class EventCaptureModeChanged {
}
