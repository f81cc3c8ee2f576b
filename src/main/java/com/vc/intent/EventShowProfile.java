package com.vc.intent;

/**
 * The profile of a peer must be shown.
 */
public class EventShowProfile {
    public final String peerId;

    public EventShowProfile(String peerId) {
        this.peerId = peerId;
    }
}
