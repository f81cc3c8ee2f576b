/*
 * Orders chat rows by date, newest first, by comparing the second row's date with the first's.
 */
package com.vc.data.comparators;

import com.vc.gui.logic.listview.ContactChatRow;

import java.util.Comparator;

public class ContactChatRowComparator implements Comparator<ContactChatRow> {
    @Override
    public int compare(ContactChatRow row1, ContactChatRow row2) {
        return row2.getDate().compareTo(row1.getDate());
    }
}
