/*
 * Carries a podium invitation answer together with the peer it concerns.
 */
package com.vc.intent;

import com.vc.data.enums.JniRoleInquiryAnswer;

public class EventOnPodiumInvitationResult {

    public JniRoleInquiryAnswer Answer;
    public String peerId;

    public EventOnPodiumInvitationResult(JniRoleInquiryAnswer result, String peerId) {
        Answer = result;
        this.peerId = peerId;
    }

    /**
     * Returns true only for RIA_POSITIVE. Any other answer, including null, gives false.
     */
    public boolean getInvitationResult() {
        return Answer == JniRoleInquiryAnswer.RIA_POSITIVE;
    }

    public String getPeerId() {
        return peerId;
    }

}
