package com.vc.intent;

/**
 * Notification about about show some called client info
 */

public class EventShowTvNotification {
    public String titleTxt;
    public String subTitleTxt;

    /**
     * Only the title is set here. subTitleTxt stays null until it is assigned.
     */
    public EventShowTvNotification(String nStr) {
        titleTxt = nStr;
    }
}
