package com.vc.intent;

/**
 * The call history finished loading or changed.
 */
public class EventCallHistoryStatusHasChanged {
}
