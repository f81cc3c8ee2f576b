/*
 * Provides a list row without a peer that offers contact import through a single button wired to
 * the listener given at construction. getView follows the convertView recycling pattern: it
 * inflates contact_social_invite and stores a SocialInviteViewHolder in the view's tag once, then
 * reuses that holder for recycled views. The row reports the SOCIAL_INVITE type, no peer and no
 * peer id, and isEnabled returns false.
 */
package com.vc.gui.logic.listview;

import android.view.LayoutInflater;
import android.view.View;

import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.ContactRowType;
import com.vc.interfaces.ContactDefaultHolder;
import com.vc.interfaces.ContactRow;
import com.vc.interfaces.observer.OnContactElementClickListener;
import com.vc.videochat.R;

import java.util.HashMap;

/**
 * Row for contacts import.
 */
public class ContactSocialInviteRow implements ContactRow {

    private final View.OnClickListener mOnClickListener;

    public ContactSocialInviteRow(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public View getView(LayoutInflater inflater, View convertView,
                        OnContactElementClickListener listener,
                        HashMap<String, Integer> callCount,
                        HashMap<String, Integer> chatCount) {
        View v = convertView;
        SocialInviteViewHolder holder;
        if (v == null) {
            holder = new SocialInviteViewHolder();

            v = inflater.inflate(R.layout.contact_social_invite, null);

            holder.btnContactsImport = v.findViewById(R.id.btn_container);

            v.setTag(holder);
        } else {
            // The cast assumes the recycled view was made by this row; a view of another row type
            // would throw ClassCastException here.
            holder = (SocialInviteViewHolder) v.getTag();
        }

        // With a null listener, a recycled view keeps whatever listener its button already had.
        if (mOnClickListener != null) {
            holder.btnContactsImport.setOnClickListener(mOnClickListener);
        }

        return v;
    }

    @Override
    public int getViewType() {
        return ContactRowType.SOCIAL_INVITE;
    }

    public boolean isEnabled() {
        return false;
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
    public void setShowMenuFlag(boolean show) {

    }

    public String getPeerId() {
        return null;
    }

    /**
     * Holds only the import button reference; it reports the same SOCIAL_INVITE type as the row
     * and no contact id.
     */
    public static class SocialInviteViewHolder extends ContactDefaultHolder {
        private View btnContactsImport;

        @Override
        public int getViewType() {
            return ContactRowType.SOCIAL_INVITE;
        }

        @Override
        public String getContactId() {
            return null;
        }
    }
}
