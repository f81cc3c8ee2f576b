/*
 * Describes a group change through four constructors that set different subsets of id, name, type
 * and peer list. Fields a constructor does not set keep Java defaults: groupId and type are 0, and
 * peerList is null. toString prints all four fields.
 */
package com.vc.intent;

import java.util.Arrays;

/**
 * Event about group updating. Includes group id,name and type of group updating.
 */

public class EventGroupUpdated {
    /**
     * Fields are package-private with no getters, so only code in this package can read them.
     */
    int groupId;
    String groupName;
    int type;
    String[] peerList;

    public EventGroupUpdated(int groupId, String groupName, int type) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.type = type;
    }

    public EventGroupUpdated(int groupId, String groupName, int type, String[] peerList) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.type = type;
        this.peerList = peerList;
    }

    /**
     * Only the name is set here; id and type read 0 and peerList is null.
     */
    public EventGroupUpdated(String groupName) {
        this.groupName = groupName;
    }

    public EventGroupUpdated(int groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" when peerList was never set, so logging never fails on the
        // constructors without a list.
        return "EventGroupUpdated{" +
                "groupId=" + groupId +
                ", groupName='" + groupName + '\'' +
                ", type=" + type +
                ", peerList=" + Arrays.toString(peerList) +
                '}';
    }
}
