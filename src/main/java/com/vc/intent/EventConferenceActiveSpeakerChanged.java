/*
 * Stores the given array of peer ids by reference, without copying it.
 */
package com.vc.intent;

public class EventConferenceActiveSpeakerChanged {
    public String[] PeerIds;

    public EventConferenceActiveSpeakerChanged(String[] ids) {
        PeerIds = ids;
    }
}
