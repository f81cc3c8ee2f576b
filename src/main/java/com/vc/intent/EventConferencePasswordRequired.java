/*
 * Immutable event carrying the id of the named conference that asked for a password.
 */
package com.vc.intent;

/**
 * The conference needs a password.
 */
public class EventConferencePasswordRequired {
    public final String namedConferenceId;

    public EventConferencePasswordRequired(String namedConferenceId) {
        this.namedConferenceId = namedConferenceId;
    }
}
