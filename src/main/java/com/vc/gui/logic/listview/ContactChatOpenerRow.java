/*
 * Builds the toggle row that opens or closes the chat list. getView inflates contact_chat_opener
 * the first time, caches its button, label and icon in a ChatOpenerViewHolder stored as the view
 * tag, and on reuse reads that holder back from the tag. Each call reapplies the click listener,
 * label and icon from isOpen, so a recycled view always shows the state of the current row.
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
 * Opener row with view type CHAT_OPENER, which must match ChatOpenerViewHolder.getViewType. It carries no
 * peer, so the peer getters return null and the menu flag is always false.
 */
public class ContactChatOpenerRow implements ContactRow {
    private final View.OnClickListener mOnClickListener;
    /**
     * Fixed at construction; it chooses the label and whether the icon is shown.
     */
    private final boolean isOpen;

    public ContactChatOpenerRow(View.OnClickListener _onClickListener, boolean _isOpen) {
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
        return ContactRowType.CHAT_OPENER;
    }

    public String getPeerId() {
        return null;
    }

    /**
     * Always false, so the row reports itself as not enabled.
     */
    public boolean isEnabled() {
        return false;
    }

    /**
     * convertView must be null or a view this method returned earlier, because its tag is cast to
     * ChatOpenerViewHolder without a check; any other tag throws ClassCastException.
     */
    public View getView(LayoutInflater inflater, View convertView, OnContactElementClickListener elementClickListener, HashMap<String, Integer> callCountMap, HashMap<String, Integer> chatCountMap) {
        View itemLayoutView = convertView;

        ChatOpenerViewHolder feedViewHolder;

        if (itemLayoutView == null) {
            feedViewHolder = new ChatOpenerViewHolder();

            // A null root means the layout's root params are not resolved against a parent.
            itemLayoutView = inflater.inflate(R.layout.contact_chat_opener, null);
            feedViewHolder.btnChatOpener = itemLayoutView.findViewById(R.id.btn_chat_opener);
            feedViewHolder.btnChatOpenerText = itemLayoutView.findViewById(R.id.btn_chat_opener_text);
            feedViewHolder.btnChatOpenerIcon = itemLayoutView.findViewById(R.id.btn_chat_opener_icon);
            itemLayoutView.setTag(feedViewHolder);
        } else feedViewHolder = (ChatOpenerViewHolder) itemLayoutView.getTag();

        // When the listener is null, a recycled view keeps whatever click listener it already had.
        if (mOnClickListener != null) {
            feedViewHolder.btnChatOpener.setOnClickListener(mOnClickListener);
        }

        // Example: with isOpen true the label is close_list and the icon is GONE, taking no space;
        // with false the label is new_chat and the icon is visible.
        feedViewHolder.btnChatOpenerText.setText(this.isOpen ? R.string.close_list : R.string.new_chat);
        feedViewHolder.btnChatOpenerIcon.setVisibility(this.isOpen ? View.GONE: View.VISIBLE);

        return itemLayoutView;
    }

    /**
     * Holder cached in the view tag; it reports CHAT_OPENER as its view type and has no contact
     * id.
     */
    public static class ChatOpenerViewHolder extends ContactDefaultHolder {
        private View btnChatOpener;
        private TextView btnChatOpenerText;
        private View btnChatOpenerIcon;

        @Override
        public int getViewType() {
            return ContactRowType.CHAT_OPENER;
        }

        @Override
        public String getContactId() {
            return null;
        }
    }
}
