package com.vc.intent;

/**
 * The video surface was loaded.
 */
public class SurfaceLoadedEvent {
}
