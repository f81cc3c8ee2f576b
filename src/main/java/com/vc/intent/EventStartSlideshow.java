package com.vc.intent;

/**
 * A slideshow with the given name must start.
 */
public class EventStartSlideshow {
    public final String name;

    public EventStartSlideshow(String name) {
        this.name = name;
    }
}
