package com.vc.intent;

/**
 * The number of pages changed; contentCount of them are content pages.
 */
public class EventDotsCountChanged {
    public final int count;
    public final int contentCount;

    public EventDotsCountChanged(int count, int contentCount) {
        this.count = count;
        this.contentCount = contentCount;
    }
}
