package com.vc.data.enums;

/**
 * State of the connection to the server.
 */
public enum ServerState {
    CONNECTING, CONNECTED, DISCONNECTED
}
