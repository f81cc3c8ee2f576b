/*
 * Pairs a peer id with the participant role requested for that peer.
 */
package com.vc.intent;

import com.vc.data.enums.JniParticipantRole;

public class EventConferenceChangeRoleRequest {

    /**
     * The empty-string and PR_EQUAL defaults are always overwritten by the constructor.
     */
    private String mPeerId = "";
    private JniParticipantRole mRole = JniParticipantRole.PR_EQUAL;

    public EventConferenceChangeRoleRequest(String peerId, JniParticipantRole role) {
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
