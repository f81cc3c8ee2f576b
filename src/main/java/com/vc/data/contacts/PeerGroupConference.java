/*
 * Names a conference group and gives it a sort position.
 */
package com.vc.data.contacts;

import java.util.Objects;

public class PeerGroupConference implements Comparable<PeerGroupConference> {
    private String groupName;
    private int orderValue;

    public PeerGroupConference(String groupName, int orderValue) {
        this.groupName = groupName;
        this.orderValue = orderValue;
    }

    public String getGroupName() {
        return groupName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PeerGroupConference that = (PeerGroupConference) o;
        return orderValue == that.orderValue && Objects.equals(groupName, that.groupName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(groupName, orderValue);
    }

    /**
     * Orders by orderValue alone while equals also compares groupName, so two groups with the same
     * order but different names compare as 0 yet are unequal.
     */
    @Override
    public int compareTo(PeerGroupConference o) {
        if (orderValue > o.orderValue)
            return 1;
        if (orderValue < o.orderValue)
            return -1;
        return 0;
    }
}
