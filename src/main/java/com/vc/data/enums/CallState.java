package com.vc.data.enums;

/**
 * State of the call: none, calling out (for real or only shown), being called (for real or only
 * shown), or in a conference.
 */
public enum CallState {
    IDLE, PLACE_CALL, PLACE_CALL_FAKE, RECEIVE_CALL, RECEIVE_CALL_FAKE, CONFERENCE
}
