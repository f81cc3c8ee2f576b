/*
 * Carries a title and a no-free-places flag, both set only by the constructor and read through
 * getters; the public enableInviteButton is not set here and stays false unless a holder assigns
 * it.
 */
package com.vc.intent;

public class EventAddUsersToConference {
    private String titleText;
    public boolean enableInviteButton;
    private boolean isConferenceFinished;
    private boolean isNoFreePlacesInConference;

    public EventAddUsersToConference(String titleText, boolean isNoFreePlacesInConference) {
        this.titleText = titleText;
        this.isNoFreePlacesInConference = isNoFreePlacesInConference;
    }

    public String getTitleText() {
        return titleText;
    }

    public boolean isThereAreNoFreePlacesInTheConference () {
        return isNoFreePlacesInConference;
    }
}
