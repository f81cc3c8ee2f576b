package com.vc.data.enums;

/**
 * What a click on a contact row does.
 */
public enum ContactClickActionType {
    MENU, CALL, CHAT, PROFILE
}
