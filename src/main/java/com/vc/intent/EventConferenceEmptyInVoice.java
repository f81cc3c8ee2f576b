package com.vc.intent;

/**
 * Notification about of the voice call
 */

public class EventConferenceEmptyInVoice {
    public boolean emptyInVoice = true;

    /**
     * The true default never survives, because state always overrides it.
     */
    public EventConferenceEmptyInVoice(boolean state) {
        emptyInVoice = state;
    }
}
