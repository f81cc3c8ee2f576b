package com.vc.gui.logic.listview;

import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.ContactRowType;
import com.vc.interfaces.ContactRow;

/**
 * Settings row with view type CONFERENCE_SETTINGS. It has no peer, and its menu flag is always false.
 */
public class ContactConferenceSettingsRow implements ContactRow {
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

    @Override
    public int getViewType() {
        return ContactRowType.CONFERENCE_SETTINGS;
    }
}
