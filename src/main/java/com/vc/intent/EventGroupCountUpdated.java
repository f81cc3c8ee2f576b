package com.vc.intent;

/**
 * The number of contacts in a group changed.
 */
public class EventGroupCountUpdated {
    public final String groupName;
    public final int count;

    public EventGroupCountUpdated(String groupName, int count) {
        this.groupName = groupName;
        this.count = count;
    }
}
