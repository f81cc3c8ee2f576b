package com.vc.intent;

/**
 * The camera preview must be hidden.
 */
public class EventHideCameraPreview {
}
