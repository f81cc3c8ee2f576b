package com.vc.intent;

/**
 * A peer got a new role in the conference. The role is a JniParticipantRole number; -1 until set.
 */
public class EventConferenceRoleNotify {
    private String mPeerId;
    private int mRole = -1;

    public void setPeerId(String peerId) {
        mPeerId = peerId;
    }

    public String getPeerId() {
        return mPeerId;
    }

    public void setRole(int role) {
        mRole = role;
    }

    public int getRole() {
        return mRole;
    }
}
