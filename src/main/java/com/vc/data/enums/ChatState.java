package com.vc.data.enums;

/**
 * Chat panel of the call screen: closed, or showing the choice of chat.
 */
public enum ChatState {
    IDLE, SELECT_CHAT
}
