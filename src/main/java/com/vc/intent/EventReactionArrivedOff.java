package com.vc.intent;

import com.vc.data.enums.LeruaStatus;

/**
 * A peer sent a reaction while the reactions panel was closed.
 */
public class EventReactionArrivedOff {
    public final String peerId;
    public final LeruaStatus status;

    public EventReactionArrivedOff(String peerId, LeruaStatus status) {
        this.peerId = peerId;
        this.status = status;
    }
}
