/*
 * Carries an incoming join: a named conference id, a conference id, its name and its owner. All
 * four are set once by the constructor and read back through the getters.
 */
package com.vc.intent;

/**
 * Only getters are exposed, so the values cannot change after construction.
 */
public class EventJoinReceived {
    private String mNamedConferenceId;
    private String mConferenceId;
    private String mConferenceName;
    private String mOwner;

    public EventJoinReceived(String namedConferenceId, String conferenceId, String conferenceName, String owner) {
        mNamedConferenceId = namedConferenceId;
        mConferenceId = conferenceId;
        mConferenceName = conferenceName;
        mOwner = owner;
    }

    public String getNamedConferenceId() {
        return mNamedConferenceId;
    }

    public String getConferenceId() {
        return mConferenceId;
    }

    public String getConferenceName() {
        return mConferenceName;
    }

    public String getOwner() {
        return mOwner;
    }
}
