package com.vc.intent;

/**
 * The user asked to select slides.
 */
public class EventGoToSelectSlides {
}
