package com.vc.gui.logic.listview;

import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.ContactRowType;
import com.vc.interfaces.ContactRow;

/**
 * Contact element from search in search tab.
 * <p>
 * Element holding a server search result.
 */
public class ContactSearchServerRow implements ContactRow {

    private final PeerDescription mPeer;
    private final String mTextTarget;
    private final String mTextReplacement;

    /**
     * Target and replacement default to empty strings, never null.
     */
    public ContactSearchServerRow(PeerDescription peer) {
        mPeer = peer;

        mTextTarget = "";
        mTextReplacement = "";
    }

    /**
     * Target and replacement are stored as given, with no check for null.
     */
    public ContactSearchServerRow(PeerDescription peer, String textTarget, String textReplacement) {
        mPeer = peer;
        mTextTarget = textTarget;
        mTextReplacement = textReplacement;
    }

    @Override
    public int getViewType() {
        // Each row class returns its own view type, and SEARCH_SERVER is this class's own value.
        return ContactRowType.SEARCH_SERVER;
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
