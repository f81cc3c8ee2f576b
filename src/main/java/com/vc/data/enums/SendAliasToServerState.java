package com.vc.data.enums;

/**
 * Progress of sending the phone contacts' aliases to the server.
 */
public enum SendAliasToServerState {
    IDLE, SENDING, TASK_FINISHED_NO_CONTACTS, TASK_FINISHED
}
