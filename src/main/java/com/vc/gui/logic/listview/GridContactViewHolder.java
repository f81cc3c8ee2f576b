/*
 * Binds one selected contact to a Material chip in a RecyclerView grid, showing the peer's display
 * name and avatar. The chip's close icon posts a deselect event on the default EventBus. The
 * constructor looks up the views once, then bind runs for each item and reapplies the theme
 * colours, so a reused chip always picks up the current theme.
 */
package com.vc.gui.logic.listview;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.vc.data.contacts.PeerDescription;
import com.vc.gui.logic.AvatarHelper;
import com.vc.gui.logic.StateDrawablesHelper;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.intent.EventContactSelected;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

public class GridContactViewHolder extends RecyclerView.ViewHolder implements ThemeChangeListener {

    private PeerDescription mPeerDesc;
    private Chip userChip;
    private View container;

    public GridContactViewHolder(@NonNull View itemView) {
        super(itemView);
        init(itemView);
    }

    public void init(View v) {
        userChip = v.findViewById(R.id.userChip);
        container = v.findViewById(R.id.container);
        userChip.setCloseIconVisible(true);
    }


    public void bind(final PeerDescription peerDescription) {
        mPeerDesc = peerDescription;
        userChip.setText(peerDescription.getDisplayName());
        setAvatar(peerDescription.getId());
        // The listener is replaced on every bind, so a reused chip always posts the peer it
        // currently shows; false in the event means the contact is being deselected.
        userChip.setOnCloseIconClickListener(v -> EventBus.getDefault().post(new EventContactSelected(false, peerDescription)));
        setTheme();
    }

    public void setAvatar(String peerId) {
        // The avatar bitmap is requested at the tab-height dimension, with the float pixel size
        // truncated to int.
        int imageSize = (int) VCEngine.appInfo().getAppCtx().getResources().getDimension(R.dimen.tab_height);
        Bitmap bitmap = AvatarHelper.getUserAvatar(peerId, imageSize);
        userChip.setChipIcon(new BitmapDrawable(VCEngine.appInfo().getAppCtx().getResources(), bitmap));
    }

    @Override
    public void setTheme() {
        ThemeChangeListener.super.setTheme();
        this.container.setBackgroundColor(getColorAttr(R.attr.background_1));
        this.userChip.setTextColor(getColorAttr(R.attr.primaryTextColor));
        // The state and colour arrays pair by index: a pressed chip gets a pressed variant of
        // background_chat and any enabled chip gets the plain colour. Pressed is listed first
        // because ColorStateList uses the first entry that matches.
        int[][] states = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_enabled}};
        int[] colorsDefault = new int[]{StateDrawablesHelper.getPressedColor(getColorAttr(R.attr.background_chat)), getColorAttr(R.attr.background_chat)};
        this.userChip.setChipBackgroundColor(new ColorStateList(states, colorsDefault));
        // SRC_IN tints only the close icon's opaque pixels with the secondary text colour, so the
        // icon keeps its shape.
        this.userChip.getCloseIcon().setColorFilter(new PorterDuffColorFilter(getColorAttr(R.attr.secondaryTextColor), PorterDuff.Mode.SRC_IN));
    }
}
