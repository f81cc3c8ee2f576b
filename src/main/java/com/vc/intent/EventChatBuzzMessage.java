package com.vc.intent;

/**
 * A buzz message arrived from a peer.
 */
public class EventChatBuzzMessage {
    private final String mPeerId;

    public EventChatBuzzMessage(String peerId) {
        mPeerId = peerId;
    }

    public String getPeerId() {
        return mPeerId;
    }
}
