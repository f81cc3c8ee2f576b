package com.vc.intent;

/**
 * The audio output stream changed from oldStream to newStream.
 */
public class EventAudioOutChanged {
    public final int oldStream;
    public final int newStream;

    public EventAudioOutChanged(int oldStream, int newStream) {
        this.oldStream = oldStream;
        this.newStream = newStream;
    }
}
