package com.vc.intent;

import com.vc.data.enums.ConnectionEvents;

/**
 * The connection to the server changed; errorType tells the error of a failed connection.
 */
public class EventServerConnectionStateChanged {
    private final ConnectionEvents mConnectEvent;
    public final int errorType;

    public EventServerConnectionStateChanged(ConnectionEvents connectEvent, int errorType) {
        mConnectEvent = connectEvent;
        this.errorType = errorType;
    }

    public ConnectionEvents getConnectEvent() {
        return mConnectEvent;
    }
}
