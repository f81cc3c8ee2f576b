/*
 * Shows one contact in a selectable list, with avatar, name, presence icon and a selected marker.
 * bind stores the peer and its starting selection flag. Clicks on the avatar, and on the whole row
 * when editable, flip that flag here and post EventContactSelected with the new value on the
 * default EventBus. showSelected redraws the marker and colours from the flag, and setEditable
 * decides whether the row reacts to clicks.
 */
package com.vc.gui.logic.listview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.data.contacts.PeerDescription;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.gui.views.AvatarView;
import com.vc.intent.EventContactSelected;
import com.vc.interfaces.ContactResources;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

public class SelectableContactViewHolder extends RecyclerView.ViewHolder implements ThemeChangeListener {

    private AvatarView ivAvatar;
    private TextView title;
    private ImageView ivStatus;
    private ImageView ivSelected;
    private boolean isSelected;
    private PeerDescription mPeerDesc;
    private View container;
    private View background;

    public SelectableContactViewHolder(@NonNull View itemView) {
        super(itemView);
        init(itemView);
    }

    public void init(View v) {
        container = v.findViewById(R.id.container);
        background = v.findViewById(R.id.background);
        ivAvatar = v.findViewById(R.id.iv_avatar);
        ivStatus = v.findViewById(R.id.iv_status);
        ivSelected = v.findViewById(R.id.selectedView);
        title = v.findViewById(R.id.tv_title);
    }


    public void bind(final PeerDescription peerDescription, boolean isSelected) {
        mPeerDesc = peerDescription;
        this.isSelected = isSelected;
        title.setText(peerDescription.getDisplayName());
        setAvatar(peerDescription.getId());
        setStatusImg(peerDescription.getStatus(), true);
        // bind draws the row as editable, so a row looks editable until setEditable says
        // otherwise.
        showSelected(true);
    }

    public void setEditable(boolean editable) {
        if (editable) {
            this.container.setOnClickListener(v -> {
                // The click only flips the local flag and posts the event; the marker is redrawn
                // only by a later bind or showSelected call.
                isSelected = !isSelected;
                EventBus.getDefault().post(new EventContactSelected(isSelected, mPeerDesc));
            });
            title.setTextColor(ContextCompat.getColor(VCEngine.appInfo().getAppCtx(), R.color.TextBlackColor));
            showSelected(editable);
        } else {
            // A non-editable row is forced to selected and loses both click handlers, so it always
            // shows the marker and dimmed text.
            isSelected = true;
            this.container.setOnClickListener(null);
            ivAvatar.setOnClickListener(null);
            title.setTextColor(ContextCompat.getColor(VCEngine.appInfo().getAppCtx(), R.color.DimGray));
            showSelected(editable);
        }
    }

    public void showSelected(boolean editable) {
        // Background and title colours are reset first, so a reused row does not keep the dimmed
        // look of an earlier item.
        this.container.setBackgroundColor(getColorAttr(R.attr.background_1));
        this.background.setBackgroundColor(getColorAttr(R.attr.background_1));
        title.setTextColor(getColorAttr(R.attr.primaryTextColor));
        if (isSelected) {
            if (editable) {
                // An editable selection fades the marker's background to alpha 120 of 255. A
                // non-editable one instead gets the disabled text colour and a container
                // background at alpha 160.
                ivSelected.getBackground().setAlpha(120);
                this.container.setBackgroundColor(getColorAttr(R.attr.background_1));
            } else {
                title.setTextColor(getColorAttr(R.attr.disableTextColor));
                this.container.getBackground().setAlpha(160);
            }
            ivSelected.setVisibility(View.VISIBLE);
        } else {
            ivSelected.setVisibility(View.GONE);
        }
    }

    public void setAvatar(String peerId) {
        int imageSize = (int) VCEngine.appInfo().getAppCtx().getResources().getDimension(R.dimen.tab_height);
        ivAvatar.setPeerId(peerId);
        // The avatar toggles selection too, until setEditable(false) clears this listener.
        ivAvatar.setOnClickListener(v -> {
            isSelected = !isSelected;
            EventBus.getDefault().post(new EventContactSelected(isSelected, mPeerDesc));
        });
    }

    public void setStatusImg(int status, boolean peerInAb) {
        ContactResources contactResources = VCEngine.appInfo().getGuiHelper().getContactResources();
        // The status icon comes from the app's contact resources, keyed by status and by whether
        // the peer is in the address book; bind always passes true.
        int statusRes = contactResources.getStatusResId(status, peerInAb);
        ivStatus.setVisibility(View.VISIBLE);
        ivStatus.setImageResource(statusRes);
    }

    @Override
    public void setTheme() {
        ThemeChangeListener.super.setTheme();
    }
}
