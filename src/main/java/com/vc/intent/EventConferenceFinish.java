package com.vc.intent;

/**
 * The conference finished; duration is in milliseconds.
 */
public class EventConferenceFinish {
    private final int mDuration;

    public EventConferenceFinish(int duration) {
        mDuration = duration;
    }

    public int getDuration() {
        return mDuration;
    }
}
