package com.vc.intent;

/**
 * The result of a conference started from an external scheme.
 */
public class EventConferenceResult {
    public final int result;

    public EventConferenceResult(int result) {
        this.result = result;
    }
}
