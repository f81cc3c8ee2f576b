/*
 * Fills a two-line list row for one group member. init stores the peer and sets its avatar, name
 * and status; on the local user's row it appends a suffix to the name and hides the first button.
 * setDeleteClickListener turns that first button into a delete icon, and setDeleteBtnVisible shows
 * or hides it. setAvatar and setDeleteBtnVisible read mPeerDesc, so init must have run with a
 * non-null peer before either is called.
 */
package com.vc.gui.logic.listview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.data.contacts.AddressBookItem;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.gui.views.AvatarView;
import com.vc.gui.views.TCListItemTwoLine;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

public class GroupMemberViewHolder extends RecyclerView.ViewHolder implements ThemeChangeListener {

    private PeerDescription mPeerDesc;
    private TCListItemTwoLine listItem;

    public GroupMemberViewHolder(@NonNull TCListItemTwoLine itemView) {
        super(itemView);
        this.listItem = itemView;
    }

    public void init(PeerDescription peer) {
        this.mPeerDesc = peer;
        if (mPeerDesc != null) {
            setAvatar(mPeerDesc.getId());
            // A row counts as the local user only when the peer id equals MyProfile's normalized
            // id exactly.
            if (mPeerDesc.getId().equals(MyProfile.getNormalizeMyId())) {
                listItem.hideFirstButton();
                listItem.setTextFirstLine(mPeerDesc.getDisplayName() + " " + VCEngine.appInfo().getAppCtx().getString(R.string.my_conference_view_holder_suffix));
            } else {
                listItem.setTextFirstLine(mPeerDesc.getDisplayName());
            }
            listItem.setStatus(peer.getStatus(), true);
        } else {
            hideCallBtn();
            hideFirstButton();
        }
    }

    public void setDeleteClickListener(View.OnClickListener listener) {
        listItem.configureFirstButton(R.drawable.im_btn_delete, listener);
    }

    public void setAvatar(String peerId) {
        AvatarView ivAvatar = listItem.getmAvatarView();
        // The avatar depends on the item type. A multi conference shows its conference name, or
        // the generic conference label when that name is empty. A multi-recipient chat shows a
        // chat avatar. A search placeholder shows a protocol icon chosen by id prefix. Any other
        // peer shows its own avatar with display-name text, sized to the tab height.
        if (mPeerDesc.getType() == AddressBookItem.ItemType.CONFERENCE_MULTI) {
            String name = !mPeerDesc.getCallInfo().getM_conferenceName().isEmpty() ? mPeerDesc.getCallInfo().getM_conferenceName() : VCEngine.appInfo().getAppCtx().getString(R.string.conference);
            ivAvatar.setPeerId(peerId, name, 0, new AvatarView.AvatarType[]{AvatarView.AvatarType.CONFERENCE});
        } else if (mPeerDesc.getType() == AddressBookItem.ItemType.CHAT_MULTIRECIPIENT) {
            ivAvatar.setPeerId(peerId, 0, new AvatarView.AvatarType[]{AvatarView.AvatarType.CHAT});
        } else if (mPeerDesc.getType() == AddressBookItem.ItemType.SEARCH_PLACEHOLDER) {
            ivAvatar.setVisibility(View.VISIBLE);
            // Prefixes are tested in order and the first match wins; an id matching none of them
            // hides the avatar view entirely.
            if (peerId.startsWith("#sip:")) {
                ivAvatar.setImageResource(R.drawable.ic_sip);
            } else if (peerId.startsWith("#h323:")) {
                ivAvatar.setImageResource(R.drawable.ic_h323);
            } else if (peerId.startsWith("#rtsp:")) {
                ivAvatar.setImageResource(R.drawable.ic_rtsp);
            } else if (peerId.startsWith("#tel:")) {
                ivAvatar.setImageResource(R.drawable.ic_phone);
            } else if (peerId.startsWith("\\c\\")) {
                ivAvatar.setImageResource(R.drawable.ic_conf);
            } else {
                ivAvatar.setVisibility(View.GONE);
            }
            ivAvatar.setPeerId(null, 0);
        } else {
            int imageSize = (int) VCEngine.appInfo().getAppCtx().getResources().getDimension(R.dimen.tab_height);
            String avatarText = mPeerDesc.getDisplayName();
            ivAvatar.setPeerId(mPeerDesc.getId(), avatarText, imageSize);
        }
    }

    public void hideCallBtn() {
        listItem.hideCallBtn();
    }

    public void hideFirstButton() {
        listItem.hideFirstButton();
    }

    /**
     * The delete button is always hidden on the local user's row; on every other row it follows
     * the given visibility.
     */
    public void setDeleteBtnVisible(boolean visible) {
        if (!visible || mPeerDesc.getId().equals(MyProfile.getNormalizeMyId())) {
            listItem.hideFirstButton();
        } else {
            listItem.showFirstButton();
        }
    }

    public PeerDescription getmPeerDesc() {
        return mPeerDesc;
    }

    public TCListItemTwoLine getListItem() {
        return listItem;
    }
}
