package com.vc.intent;

/**
 * The camera state changed.
 */
public class EventCameraStateChanged {
}
