/*
 * Maps StatusBarResource kinds to small and big icon ids, and maps an int to a numeric bar
 * resource id.
 */
package com.vc.interfaces;

public interface StatusBarResources {
    enum StatusBarResource {
        MSG, CALL_MISSED, OUTGOING_CALL, IN_CONFERENCE, INCOMING_INVITATION, WARNING, ONLINE, NEW_CONTACT_ADDED
    }

    int getIconId(StatusBarResource resource);

    int getBigIconId(StatusBarResource resource);

    int getNumericBarResourceId(int left);
}
