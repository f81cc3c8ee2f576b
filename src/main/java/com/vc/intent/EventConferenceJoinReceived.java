/*
 * Holds the outcome of a conference join: the conference id, its name and a reject cause. The
 * cause is converted from its raw int once, at construction.
 */
package com.vc.intent;

import com.vc.jnilib.callbacks.ConferenceCallback;

public class EventConferenceJoinReceived {

    private String mConferenceName;
    private String mConferenceId;
    private ConferenceCallback.JniRejectCause mJoinResult;

    /**
     * Parameter order is id, then name, then cause, which differs from the field order.
     */
    public EventConferenceJoinReceived(String conferenceId, String conferenceName, int rejectCause) {
        mConferenceId = conferenceId;
        mConferenceName = conferenceName;
        // Converts the raw int with fromInt here, so getJoinResult returns the enum rather than
        // the int.
        mJoinResult = ConferenceCallback.JniRejectCause.fromInt(rejectCause);
    }

    public String getConferenceName() {
        return mConferenceName;
    }

    public String getConferenceId() {
        return mConferenceId;
    }

    public ConferenceCallback.JniRejectCause getJoinResult() {
        return mJoinResult;
    }
}
