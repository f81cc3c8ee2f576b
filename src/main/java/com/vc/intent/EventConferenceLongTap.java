/*
 * Carries the peer id that was long-tapped in the conference.
 */
package com.vc.intent;

public class EventConferenceLongTap {
    public String PeerId;

    public EventConferenceLongTap(String peerId) {
        PeerId = peerId;
    }
}
