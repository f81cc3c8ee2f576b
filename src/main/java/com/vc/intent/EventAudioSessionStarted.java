/*
 * Carries one flag, fixed at construction, saying whether the session started.
 */
package com.vc.intent;

public class EventAudioSessionStarted {
    public final boolean Started;

    public EventAudioSessionStarted(boolean stated) {
        this.Started = stated;
    }
}
