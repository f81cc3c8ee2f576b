package com.vc.intent;

/**
 * Notification about a slide show button press
 */

public class EventSlideShowButtonPressed {
    public int buttonId = -1;

    /**
     * The focused id passed in always replaces the -1 default.
     */
    public EventSlideShowButtonPressed(int nIdFocused) {
        buttonId = nIdFocused;
    }
}
