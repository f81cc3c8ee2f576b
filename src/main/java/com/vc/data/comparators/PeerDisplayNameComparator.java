/*
 * Orders peers alphabetically by display name, ignoring case, so names differing only in case
 * compare equal.
 */
package com.vc.data.comparators;

import com.vc.data.contacts.PeerDescription;

import java.util.Comparator;

public class PeerDisplayNameComparator implements Comparator<PeerDescription> {
    @Override
    public int compare(PeerDescription item1, PeerDescription item2) {
        return item1.getDisplayName().compareToIgnoreCase(item2.getDisplayName());
    }
}
