package com.vc.intent;

/**
 * Event about updating a missed call message. Includes in what chat was missed call. Also we can change this missed call - set some other peer ID.
 */


public class EventMissedCallUpdated {
    private String mPeerId;
    private boolean isCleared;

    /**
     * Unlike most of these events, this one is mutable. A handler can change the peer id or the
     * cleared flag, and later readers see the change.
     */
    public EventMissedCallUpdated(String peerId, boolean isCleared) {
        mPeerId = peerId;
        this.isCleared = isCleared;
    }

    public void setMissedCallFrom(String peerId){
        mPeerId = peerId;
    }

    public String missedCallFrom() {
        return mPeerId;
    }

    public boolean isCleared() {
        return isCleared;
    }

    public void setCleared(boolean cleared) {
        isCleared = cleared;
    }
}
