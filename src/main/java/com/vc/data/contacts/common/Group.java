package com.vc.data.contacts.common;

import android.text.TextUtils;

import java.util.HashSet;

/**
 * Data class for Group information, contains the group names as well as the contact in this group
 *
 */
public class Group implements Cloneable {

    public final String accountName;
    public final String accountType;
    public final String id;
    public final String sourceId;
    public final String title;

    /**
     * Null means no id list is attached, which isContactIdListAttached and dump tell apart from an
     * empty set. getContactCount gives 0 in both cases.
     */
    private HashSet<String> mContactIdList;

    /**
     * Almost the same with #Group(String,String,String,String,String,HashSet<String), except this
     * constructor only pass in groupId, groupTitle, accountName, accountType and sourceId
     */
    public Group(String groupId, String groupTitle, String accountName, String accountType, String sourceId) {
        // Only the id is checked. Title, account fields and source id may be null or empty.
        if (TextUtils.isEmpty(groupId)) {
            throw new IllegalArgumentException("Group id should not be empty");
        }
        this.id = groupId;
        this.title = groupTitle;
        this.accountName = accountName;
        this.accountType = accountType;
        this.sourceId = sourceId;
    }

    /**
     * Runs the public constructor first, so the id check applies here too, then takes the given
     * set itself.
     */
    private Group(String groupId, String groupTitle, String accountName, String accountType,
                  String sourceId, HashSet<String> contactIdList) {
        this(groupId, groupTitle, accountName, accountType, sourceId);
        mContactIdList = contactIdList;
    }

    @Override
    protected Group clone() {
        // Copies the set so ids added to the clone do not reach this group. A null list stays
        // null, which keeps the detached state.
        HashSet<String> idList = mContactIdList != null ? (HashSet<String>) mContactIdList.clone() : null;
        return new Group(id, title, accountName, accountType, sourceId, idList);
    }

    public String toString() {
        boolean contactIdListAttached = isContactIdListAttached();
        final StringBuilder sb = new StringBuilder();
        sb.append("Group [id=").append(id).append(", title=").append(title)
                .append(", accountName=").append(accountName).append(", accountType=")
                .append(accountType).append(", sourceId=").append(sourceId)
                .append(", contactIdListAttached=").append(contactIdListAttached).append("]");
        return sb.toString();
    }

    public String dump() {
        boolean contactIdListAttached = isContactIdListAttached();
        final StringBuilder sb = new StringBuilder();
        sb.append("Group [id=").append(id).append(", title=").append(title)
                .append(", accountName=").append(accountName).append(", accountType=")
                .append(accountType).append(", sourceId=").append(sourceId)
                .append(", contactIdListAttached=").append(contactIdListAttached);
        // Only dump lists the ids; toString reports whether a list is attached.
        if (contactIdListAttached) {
            sb.append("\n\tcontacts(").append(mContactIdList.size()).append("):");
            for (String id : mContactIdList) {
                sb.append("\n\t\t").append(id);
            }
        }
        sb.append("\n]");
        return sb.toString();
    }

    /**
     * @return the count of the contacts are in the group
     */
    public int getContactCount() {
        return mContactIdList != null ? mContactIdList.size() : 0;
    }

    /**
     * @return the list of the ids of the contacts in the group
     */
    public HashSet<String> getContactIdList() {
        // Returns the live set, or null when none is attached.
        return mContactIdList;
    }

    /**
     * Set the list of the contact ids for this group
     * @param contactIdList new list set
     */
    public void setContactIdList(HashSet<String> contactIdList) {
        // Stores the given set itself, not a copy. Passing null detaches the list.
        this.mContactIdList = contactIdList;
    }

    /**
     * Add contact id to the list
     * @param id The contact id.
     * @throws IllegalArgumentException if id is empty.
     */
    public void addContactId(String id) {
        if (TextUtils.isEmpty(id)) {
            throw new IllegalArgumentException("Contact id should not be empty");
        }
        // The first added id creates the set, which attaches the list.
        if (mContactIdList == null) {
            mContactIdList = new HashSet<String>();
        }
        mContactIdList.add(id);
    }

    public boolean isContactIdListAttached() {
        return mContactIdList != null;
    }
}
