/*
 * Copies a CallInfoJni snapshot into plain fields in the constructor and exposes them through
 * getters. It adds derived values: a single conference id, a duration and a P2P or multi-party
 * classification.
 */
package com.vc.intent;

import com.vc.data.enums.JniConferenceType;
import com.vc.jnilib.data.CallInfoJni;

public class CallInfo {
    private String peerId;
    private long timestamp;
    private int direction;
    private JniConferenceType type;
    private String conferenceName;
    private String conferenceId;
    private boolean isMissedOnRecipientSide;
    private CallInfoJni.State state;
    private long duration;

    public boolean isP2P() {
        // Only the two private conference types count as P2P, and every other type counts as
        // multi-party; a null type throws NullPointerException, which isMulti passes on.
        switch (type) {
            case CT_PRIVATE_DIRECTLY:
            case CT_PRIVATE:
                return true;
            default: {
                return false;
            }
        }
    }

    public CallInfoJni.State getState() {
        return state;
    }

    public boolean isMulti() {
        return !isP2P();
    }

    public String getPeerId() {
        return peerId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getDirection() {
        return direction;
    }

    public JniConferenceType getType() {
        return type;
    }

    public String getConferenceName() {
        return conferenceName;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public boolean isMissedOnRecipientSide() {
        return isMissedOnRecipientSide;
    }

    public long getDuration() {
        return duration;
    }

    public CallInfo(CallInfoJni callInfo) {
        peerId = callInfo.getPeerId();
        // The timestamp is the call's end time, not its start.
        timestamp = callInfo.getM_endTime();
        direction = callInfo.getDirection();
        type = callInfo.getM_confType();
        conferenceName = callInfo.getM_conferenceName();
        // The conference call id wins when it is non-empty; when the call id is null or "" the
        // plain conference id is used instead.
        if (callInfo.getM_conferenceCallId() == null || callInfo.getM_conferenceCallId().isEmpty()) {
            conferenceId = callInfo.getM_conferenceId();
        } else {
            conferenceId = callInfo.getM_conferenceCallId();
        }
        state = callInfo.getM_state();
        isMissedOnRecipientSide = callInfo.isMissedOnRecipientSide();
        // End minus start, in the units CallInfoJni supplies; for example, start 1000 and end
        // 61000 give 60000.
        duration = callInfo.getM_endTime() - callInfo.getM_startTime();
    }
}
