package com.vc.data.contacts.common;

import java.util.ArrayList;
import java.util.HashSet;

public final class ContactListItemInfoHolder{

    private final HashSet<String> mEmailSet = new HashSet<>();

    private String mEmailString;
    
    private boolean mIsNeedHide;

    /**
     * Adds an email address to the email set
     * @param email the email address
     */
    public void addEmail(String email) {
        // Drops the cached string so the next getEmailStr rebuilds it with the new address. Any
        // other change to the set must do the same.
        mEmailString = null;
        mEmailSet.add(email);
    }

    /**
     * Gets all email addresses and concatenates them into a String which already be cached.
     * @return String concatenated email addresses.
     */
    public String getEmailStr() {
        // Every address is followed by a space, so {"a@x"} gives "a@x " and an empty set gives "".
        // The order is HashSet iteration order.
        if (mEmailString == null) {
            StringBuilder sb = new StringBuilder();
            for (String email : mEmailSet) {
                sb.append(email).append(" ");
            }
            mEmailString = sb.toString();
        }
        return mEmailString;
    }

    /**
     * Fill all emails to a ArrayList
     * @param emails the ArrayList to hold all emails
     */
    public void copyEmailsToList(ArrayList<String> emails) {
        // Appends to the given list and leaves its existing entries in place.
        emails.addAll(mEmailSet);
    }

    public boolean isNeedHide() {
        return mIsNeedHide;
    }

    public void setNeedHide(boolean isHidden) {
        this.mIsNeedHide = isHidden;
    }
}
