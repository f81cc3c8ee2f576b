/*
 * Binds one conference participant row in a RecyclerView. The constructor finds the views, tags
 * the root, avatar and delete button with this holder so listeners can get back to it, sends
 * avatar clicks to the given listener, and makes delete remove the bound peer from the conference
 * interlocutors before notifying. initView must run before delete is pressed because it sets
 * peerId. For the local user's own row it hides delete, greys the name and adds a suffix. setTheme
 * reapplies the background and the delete icon tint.
 */
package com.vc.gui.logic.listview;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vc.data.contacts.MyProfile;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.gui.views.AvatarView;
import com.vc.interfaces.ContactResources;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.listeners.ContactElementClickListener;
import com.vc.model.VCEngine;
import com.vc.utils.PackageHelper;
import com.vc.videochat.R;

public class ContactConferenceViewHolder extends RecyclerView.ViewHolder implements ThemeChangeListener {
    private String peerId;
    private AvatarView ivAvatar;
    private TextView tvName;
    private ImageView ivStatus;
    private View rootView;
    private ImageView btnDeleteContact;

    private ContactConferenceViewHolder(View itemView, final ContactElementClickListener elementClickListener) {
        super(itemView);
        this.rootView = itemView;
        ivAvatar = itemView.findViewById(R.id.iv_avatar);

        // Resizing happens once here, before any binding, so it does not depend on which peer is
        // shown later.
        resizeAvatar(itemView, this.ivAvatar);
        tvName = (TextView) itemView.findViewById(R.id.tv_title);
        ivStatus = itemView.findViewById(R.id.iv_status);
        itemView.setTag(this);
        ivAvatar.setTag(this);
        // elementClickListener must be non-null, since both its avatar and delete listeners are
        // fetched from it.
        ivAvatar.setOnClickListener(elementClickListener.getAvatarClickListener());
        btnDeleteContact = itemView.findViewById(R.id.btn_delete_contact);
        btnDeleteContact.setTag(this);
        btnDeleteContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // peerId is read when the click happens, so a holder rebound by initView removes
                // the peer it currently shows. The removal comes first, so the notification
                // listener already sees the updated list.
                MyProfile.getContacts().removeConferenceInterlocutor(peerId);
                elementClickListener.getDeleteNotificationClickListener().onClick(v);
            }
        });
     }

    public static ContactConferenceViewHolder newInstance(View itemView, final ContactElementClickListener elementClickListener) {
        return new ContactConferenceViewHolder(itemView, elementClickListener);
    }

    /**
     * peerId must be non-null because equals is called on it. Every branch sets both visibility
     * and color, so a recycled holder never keeps the other case's state.
     */
    public void initView(String peerId) {
        this.peerId = peerId;

        if (peerId.equals(MyProfile.getMyId())) {
            btnDeleteContact.setVisibility(View.GONE);
            tvName.setTextColor(getColorAttr(R.attr.disableTextColor));
            this.setName(getJniManager().GetDisplayName(peerId) + " " + VCEngine.appInfo().getAppCtx().getString(R.string.my_conference_view_holder_suffix));
        } else {
            btnDeleteContact.setVisibility(View.VISIBLE);
            tvName.setTextColor(getColorAttr(R.attr.primaryTextColor));
            this.setName(getJniManager().GetDisplayName(peerId));
        }

        this.ivAvatar.setPeerId(peerId, 0);
    }

    private void resizeAvatar(View v, AvatarView avatarView) {
        // Only when isConferendo is true are width and height set to conferendo_avatar_size; the
        // cast assumes the avatar's parent is a RelativeLayout, otherwise it throws
        // ClassCastException.
        if (PackageHelper.isConferendo(v.getContext())) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
            params.height = v.getContext().getResources().getDimensionPixelSize(R.dimen.conferendo_avatar_size);
            params.width = v.getContext().getResources().getDimensionPixelSize(R.dimen.conferendo_avatar_size);
            avatarView.setLayoutParams(params);
        }
    }

    private JniMethodConvention getJniManager() {
        return VCEngine.getManagers().getAppLogic().getJniManager();
    }

    /**
     * The icon is set on the ImageView passed in, not on the holder's own field. Its resource
     * comes from the contact resources, chosen by status and by whether the peer is in the address
     * book.
     */
    public void setStatusImg(int status, boolean peerInAb, ImageView ivStatus) {
        ContactResources res = VCEngine.appInfo().getGuiHelper().getContactResources();
        int resId = res.getStatusResId(status, peerInAb);
        ivStatus.setImageResource(resId);
    }

    void setStatusColor(int status, boolean peerInAb) {
    }

    public void setName(String text) {
        tvName.setText(text);
    }

    public String getContactId() {
        return peerId;
    }

    @Override
    public void setTheme() {
        // Runs the interface's default theming first, then sets the row background and tints the
        // delete icon; SRC_IN keeps the icon's shape and replaces its color with icon_color.
        ThemeChangeListener.super.setTheme();
        itemView.setBackgroundColor(getColorAttr(R.attr.background_1));

        this.btnDeleteContact.setColorFilter(getColorAttr(R.attr.icon_color), PorterDuff.Mode.SRC_IN);
    }
}
