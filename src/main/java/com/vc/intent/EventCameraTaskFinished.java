package com.vc.intent;

/**
 * A camera task finished.
 */
public class EventCameraTaskFinished {
}
