package com.vc.gui.logic.listview;

import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.ContactRowType;
import com.vc.interfaces.ContactRow;

/**
 * Contact element from search in search tab.
 * <p>
 * Special element shows that server search results are loading.
 */
public class ContactSearchServerLoadingRow implements ContactRow {

    @Override
    public int getViewType() {
        // Each row class returns its own view type. This placeholder carries no peer.
        return ContactRowType.SEARCH_SERVER_LOADING;
    }

    @Override
    public PeerDescription getPeerDesc() {
        return null;
    }

    @Override
    public boolean getShowMenuFlag() {
        return false;
    }

    @Override
    public void setShowMenuFlag(boolean show) {}
}
