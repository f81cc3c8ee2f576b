/*
 * Builds the toggle row that opens or closes the list of people who can be added to a conference.
 * getView inflates contact_conference_candidates_opener the first time, caches the button, icon
 * and label in this class's own ChatOpenerViewHolder stored as the view tag, and reuses that
 * holder for recycled views. Each call reapplies the click listener, icon visibility and label
 * from isOpen. The row has no peer, its menu flag is always false, and it is never enabled.
 */
package com.vc.gui.logic.listview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.ContactRowType;
import com.vc.interfaces.ContactDefaultHolder;
import com.vc.interfaces.ContactRow;
import com.vc.interfaces.observer.OnContactElementClickListener;
import com.vc.videochat.R;

import java.util.HashMap;

/**
 * Opener row with view type CONFERENCE_ADD_PEERS_OPENER, which must match its own ChatOpenerViewHolder. It has no peer, a
 * menu flag that is always false, and is never enabled.
 */
public class ContactConferenceCandidatesOpenerRow implements ContactRow {
    private final View.OnClickListener mOnClickListener;
    /**
     * Fixed at construction; it chooses between the close_list and add_members labels.
     */
    private final boolean isOpen;

    public ContactConferenceCandidatesOpenerRow(View.OnClickListener _onClickListener, boolean _isOpen) {
        this.mOnClickListener = _onClickListener;
        this.isOpen = _isOpen;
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

    @Override
    public int getViewType() {
        return ContactRowType.CONFERENCE_ADD_PEERS_OPENER;
    }

    public String getPeerId() {
        return null;
    }

    public boolean isEnabled() {
        return false;
    }

    /**
     * A recycled convertView must carry this class's ChatOpenerViewHolder as its tag; a holder of
     * any other class, including ContactChatOpenerRow's, throws ClassCastException on the cast.
     */
    public View getView(LayoutInflater inflater, View convertView, OnContactElementClickListener elementClickListener, HashMap<String, Integer> callCountMap, HashMap<String, Integer> chatCountMap) {
        View itemLayoutView = convertView;

        ContactConferenceCandidatesOpenerRow.ChatOpenerViewHolder feedViewHolder;

        if (itemLayoutView == null) {
            feedViewHolder = new ContactConferenceCandidatesOpenerRow.ChatOpenerViewHolder();
            itemLayoutView = inflater.inflate(R.layout.contact_conference_candidates_opener, null);
            feedViewHolder.btnAddMembers = itemLayoutView.findViewById(R.id.btn_add_members);
            // The icon and label use the same view ids as the chat opener layout, but they are
            // looked up in this row's own layout.
            feedViewHolder.btnMemberOpenerIcon = itemLayoutView.findViewById(R.id.btn_chat_opener_icon);
            feedViewHolder.btnMemberOpenerText = itemLayoutView.findViewById(R.id.btn_chat_opener_text);
            itemLayoutView.setTag(feedViewHolder);
        } else feedViewHolder = (ContactConferenceCandidatesOpenerRow.ChatOpenerViewHolder) itemLayoutView.getTag();

        // When the listener is null, a reused view keeps its earlier click listener.
        if (mOnClickListener != null) {
            feedViewHolder.btnAddMembers.setOnClickListener(mOnClickListener);
        }
        // Example: isOpen true hides the icon (GONE) and shows close_list; false shows the icon
        // with add_members.
        feedViewHolder.btnMemberOpenerIcon.setVisibility(this.isOpen ? View.GONE: View.VISIBLE);
        feedViewHolder.btnMemberOpenerText.setText(this.isOpen ? R.string.close_list : R.string.add_members);
        return itemLayoutView;
    }

    /**
     * Nested holder that shares its simple name with the chat opener's holder, which is why the
     * code names it through this class; its view type is CONFERENCE_ADD_PEERS_OPENER.
     */
    public static class ChatOpenerViewHolder extends ContactDefaultHolder {
        private View btnAddMembers;
        private View btnMemberOpenerIcon;
        private TextView btnMemberOpenerText;

        @Override
        public int getViewType() {
            return ContactRowType.CONFERENCE_ADD_PEERS_OPENER;
        }

        @Override
        public String getContactId() {
            return null;
        }
    }
}
