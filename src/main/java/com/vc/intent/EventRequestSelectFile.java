package com.vc.intent;

/**
 * A file must be picked from the files or from the gallery.
 */
public class EventRequestSelectFile {
    public final boolean fromGallery;

    public EventRequestSelectFile(boolean fromGallery) {
        this.fromGallery = fromGallery;
    }
}
