package com.vc.data.enums;

/**
 * Defines the types of gui fragments that are used in calling process.
 */
public enum CallFragmentType {
    /**
     * If activity is opened to initiate an outgoing call attempt.
     */
    PLACE_CALL,
    /**
     * If activity is opened to handle an incoming call.
     */
    RECEIVE_CALL,
    CONFERENCE_GL_VIEW,
    CHAT_MSGS,
    USERS_GRID,
    USERS_ADD_LIST,
    CARDBOARD_VIEW,
    VOICE_CALL,
    /**
     * The trailing comma is valid Java; more constants can follow it.
     */
    REJECT_WITH_MESSAGE,
}
