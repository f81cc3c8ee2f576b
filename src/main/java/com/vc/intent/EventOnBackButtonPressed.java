package com.vc.intent;

/**
 * The back button of a toolbar or view was pressed.
 */
public class EventOnBackButtonPressed {
}
