package com.vc.interfaces;

import com.vc.data.contacts.PeerDescription;

/**
 * One row of a contact list: the peer it shows, its view type and whether its menu is shown.
 */
public interface ContactRow {
    PeerDescription getPeerDesc();

    boolean getShowMenuFlag();

    void setShowMenuFlag(boolean flag);

    int getViewType();
}
