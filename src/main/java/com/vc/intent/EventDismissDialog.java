package com.vc.intent;

/**
 * Open menu dialogs must be dismissed.
 */
public class EventDismissDialog {
}
