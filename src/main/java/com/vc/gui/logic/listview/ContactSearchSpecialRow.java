package com.vc.gui.logic.listview;

import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.ContactRowType;
import com.vc.interfaces.ContactRow;

/**
 * Contact element from search in search tab.
 * <p>
 * Special element holding a peer description.
 */
public class ContactSearchSpecialRow implements ContactRow {
    private final PeerDescription mPeer;

    /**
     * The peer is kept as given. getPeerDesc returns it unchanged, including null.
     */
    public ContactSearchSpecialRow(PeerDescription peer) {
        mPeer = peer;
    }

    @Override
    public int getViewType() {
        // Each row class returns its own view type, and SEARCH_SPECIAL is this class's own value.
        return ContactRowType.SEARCH_SPECIAL;
    }

    @Override
    public PeerDescription getPeerDesc() {
        return mPeer;
    }

    @Override
    public boolean getShowMenuFlag() {
        return false;
    }

    @Override
    public void setShowMenuFlag(boolean show) {}
}
