package com.vc.intent;

/**
 * The device filter state of a peer changed.
 */
public class EventOnDeviceFilterState {
    public final String peerId;

    public EventOnDeviceFilterState(String peerId) {
        this.peerId = peerId;
    }
}
