/*
 * Address-book contact row that wraps a PeerDescription under view type AB, with an optional
 * target and replacement text pair and a menu flag that starts false and can be toggled later.
 */
package com.vc.gui.logic.listview;

import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.ContactRowType;
import com.vc.interfaces.ContactRow;

public class ContactAbRow implements ContactRow {
    private final String mTextTarget;
    private final String mTextReplacement;
    private final PeerDescription mPeer;
    /**
     * Public and also written through setShowMenuFlag, so both paths change the same state.
     */
    public boolean isShowMenu;

    /**
     * This form stores empty strings, not null, for the target and replacement texts.
     */
    public ContactAbRow(PeerDescription peer) {
        mPeer = peer;
        mTextTarget = "";
        mTextReplacement = "";
        isShowMenu = false;
    }

    public ContactAbRow(PeerDescription _peer, String _targetText, String _replacementText) {
        mPeer = _peer;
        mTextTarget = _targetText;
        mTextReplacement = _replacementText;
        isShowMenu = false;
    }

    @Override
    public PeerDescription getPeerDesc() {
        return mPeer;
    }

    @Override
    public boolean getShowMenuFlag() {
        return isShowMenu;
    }

    @Override
    public void setShowMenuFlag(boolean _flag) {
        isShowMenu = _flag;
    }

    @Override
    public int getViewType() {
        return ContactRowType.AB;
    }

    /**
     * Delegates to the wrapped peer, so a row built with a null peer throws here.
     */
    public String getPeerId() {return mPeer.getId();}
}
