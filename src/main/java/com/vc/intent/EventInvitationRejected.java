/*
 * Immutable event carrying the id of the peer who rejected the invitation.
 */
package com.vc.intent;

/**
 * A peer rejected the invitation.
 */
public class EventInvitationRejected {
    private final String mPeerId;

    public EventInvitationRejected(String peerId) {
        mPeerId = peerId;
    }

    public String getPeerId() {
        return mPeerId;
    }
}
