/*
 * Maps int contact status codes to resource ids and colors; the overloads add the inTrueconf and
 * selected flags.
 */
package com.vc.interfaces;

public interface ContactResources {
    int getStatusResId(int status);

    int getStatusResId(int status, boolean inTrueconf);

    int getStatusColor(int status, boolean selected);

    int getStatusDescriptionResId(int status);

    int getNotInAbResId();

    int getGroupChatStatusResId(boolean active);
}
