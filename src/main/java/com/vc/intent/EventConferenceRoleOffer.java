/*
 * Pairs a peer id with the participant role offered to that peer.
 */
package com.vc.intent;

import com.vc.data.enums.JniParticipantRole;

public class EventConferenceRoleOffer {
    /**
     * The empty-string and PR_EQUAL defaults are always overwritten by the constructor.
     */
    private String mPeerId = "";
    private JniParticipantRole mRole = JniParticipantRole.PR_EQUAL;

    public EventConferenceRoleOffer(String peerId, JniParticipantRole role) {
        mPeerId = peerId;
        mRole = role;
    }

    public String getPeerId() {
        return mPeerId;
    }

    public JniParticipantRole getRole() {
        return mRole;
    }
}
