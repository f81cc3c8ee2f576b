/*
 * A contact group from the address book: an id, a name, a type and a set of peer ids. A group id
 * of -1 marks the recent-contacts group. Equality and hashing depend only on the group name.
 */
package com.vc.jnilib.data;

import com.vc.data.contacts.AddressBookItem;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ContactGroupDescription extends AddressBookItem {
    public ContactGroupDescription(int groupId, String groupName, int groupType, String[] peerList) {
        m_groupId = groupId;
        m_groupName = groupName;
        m_groupType = groupType;
        if (peerList != null) {
            // Copying into a HashSet drops duplicate peer ids, so ["a","a","b"] becomes a set of
            // two.
            m_peerList = new HashSet<>(Arrays.asList(peerList));
        }
        else
            m_peerList = new HashSet<>();
    }

    public ContactGroupDescription(int groupId, String groupName, int groupType, Set<String> set) {
        m_groupId = groupId;
        m_groupName = groupName;
        m_groupType = groupType;
        // A non-null set is kept as the same object rather than copied, so later changes to it
        // show up in this group.
        if (set == null)
            m_peerList = new HashSet<>();
        else
            m_peerList = set;
    }

    public boolean isEmpty() {
        return (m_peerList == null || m_peerList.isEmpty());
    }

    @Override
    public String getGroupName() {
        return m_groupName;
    }
    @Override
    public boolean isRecent() {
        return m_groupId == -1;
    }

    public Set<String> getPeerList() {
        return m_peerList;
    }

    @Override
    public String toString() {
        return "ContactGroupDescription{" +
                "m_groupId=" + m_groupId +
                ", m_groupName='" + m_groupName + '\'' +
                ", m_groupType=" + m_groupType +
                ", m_peerList=" + m_peerList +
                '}';
    }

    public int getID() {
        return m_groupId;
    }

    /**
     * Only the name is compared, so groups with different ids but the same name are equal;
     * hashCode follows the same rule.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ContactGroupDescription that = (ContactGroupDescription) o;
        return m_groupName.equals(that.m_groupName);
    }

    @Override
    public int hashCode() {
        return m_groupName.hashCode();
    }

    private int m_groupId;
    private String m_groupName="";
    private int m_groupType;
    private Set<String> m_peerList;
}
