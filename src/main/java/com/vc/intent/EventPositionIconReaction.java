package com.vc.intent;

/**
 * Notification about active/not active position of main icon
 */

public class EventPositionIconReaction {
    public boolean selfViewVisible = false;

    /**
     * The false default never survives, because the argument always overrides it.
     */
    public EventPositionIconReaction(boolean statusSelfView) {
        selfViewVisible = statusSelfView;
    }
}
