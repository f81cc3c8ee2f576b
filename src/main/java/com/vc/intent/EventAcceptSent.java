/*
 * Holds a peer id and a conference id for read-only access; the constructor always replaces the ""
 * defaults, even with null.
 */
package com.vc.intent;

public class EventAcceptSent {
    private String mPeerId = "";
    private String mConferenceId = "";

    public EventAcceptSent(String peerId, String conferenceId) {
        mConferenceId = conferenceId;
        mPeerId = peerId;
    }

    public String getPeerId() {
        return mPeerId;
    }

    public String getConferenceId() {
        return mConferenceId;
    }
}
