package com.vc.gui.logic.listview;

import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.ContactRowType;
import com.vc.interfaces.ContactRow;

/**
 * Conference row with view type CONFERENCE_CONTACT. The id given to the constructor is returned as the peer id,
 * and no PeerDescription is kept.
 */
public class ContactConferenceRow implements ContactRow {

    @Override
    public int getViewType() {
        return ContactRowType.CONFERENCE_CONTACT;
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
    public void setShowMenuFlag(boolean _flag) {
    }

    public String getPeerId() {
        return mId;
    }
    
    private String mId;

    public ContactConferenceRow(String _id) {
        mId = _id;
    }
}
