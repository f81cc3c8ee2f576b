package com.vc.intent;

/**
 * The conference users list was requested.
 */
public class EventConferenceUsersClicked {
}
