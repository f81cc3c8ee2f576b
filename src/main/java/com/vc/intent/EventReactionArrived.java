/*
 * Immutable event pairing the id of the peer who sent a reaction with its LeruaStatus.
 */
package com.vc.intent;

import com.vc.data.enums.LeruaStatus;

/**
 * A peer sent a reaction.
 */
public class EventReactionArrived {
    public final String peerId;
    public final LeruaStatus status;

    public EventReactionArrived(String peerId, LeruaStatus status) {
        this.peerId = peerId;
        this.status = status;
    }
}
