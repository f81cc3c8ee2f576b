package com.vc.intent;

/**
 * Notification about the user click on media item (chat or contact)
 */

public class EventMediaItemClick {
    public final boolean isChatItem;
    public final int defPosition;

    /**
     * defPosition is stored as given. No range check happens here.
     */
    public EventMediaItemClick(boolean isChatItem, int defPosition) {
        this.isChatItem = isChatItem;
        this.defPosition = defPosition;
    }
}
