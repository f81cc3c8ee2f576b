/*
 * Binds one call-history row in a RecyclerView. The row's views are found once, then the adapter
 * pushes peer id, name, date, call type, status and unread state through the setters. Several
 * setters remember the last value they applied and skip the work when a recycled row gets the same
 * value again. Taps and long taps go to the shared OnRecyclerViewItemClickListener with the
 * adapter position at the moment of the click. The slide-in contact menu is tracked by the
 * isShowMenu flag, which showContactMenu, hideContactMenu and setShowMenu all share.
 */
package com.vc.gui.logic.listview;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.CallTypes;
import com.vc.data.enums.ContactRowType;
import com.vc.gui.logic.AvatarHelper;
import com.vc.gui.views.AvatarView;
import com.vc.gui.views.ContactMenu;
import com.vc.interfaces.ContactHolder;
import com.vc.interfaces.ContactResources;
import com.vc.interfaces.observer.OnRecyclerViewItemClickListener;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.VCEngine;
import com.vc.utils.contacts.ContactNormalizer;
import com.vc.utils.convertvalues.DateTimeHelper;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

public class CallHistoryItemHolder extends RecyclerView.ViewHolder implements ContactHolder {

    private AvatarView ivAvatar;
    private ContactMenu mContactMenu;
    private boolean isShowMenu = false;
    private ImageView ivStatus;
    private TextView tvId;
    private TextView tvDate;
    private ImageView ivCallType;
    private TextView tvName;
    /**
     * -1 means no call type has been applied yet, so the first real type always sets an icon.
     */
    private int mIntCallType = -1;
    /**
     * Starts false, so a first setUnreadCallNotify(false) changes nothing and the layout's own
     * typeface stays.
     */
    private boolean mUnrState = false;
    private long mTime = -1;
    private String peerId;
    private OnRecyclerViewItemClickListener mOnRecyclerViewItemClickListener;


    private CallHistoryItemHolder(View itemView, OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        super(itemView);
        AppLogger.d("MyCallItemHolder", "CallHistoryItemHolder() called with: itemView = [" + itemView + "]");
        this.mOnRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
        initRow(itemView);
        // Instance field initializers run before this constructor body, so both listener fields
        // are already non-null here.
        itemView.setOnClickListener(itemClickListener);
        itemView.setOnLongClickListener(itemLongClickListener);
    }

    public static CallHistoryItemHolder newInstance(View itemView, OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        return new CallHistoryItemHolder(itemView, onRecyclerViewItemClickListener);
    }

    private static JniMethodConvention getJniManager() {
        return VCEngine.getManagers().getAppLogic().getJniManager();
    }

    private void initRow(View itemView) {
        ivAvatar = (AvatarView) itemView.findViewById(R.id.iv_avatar);
        tvId = (TextView) itemView.findViewById(R.id.tv_contact_id);
        tvName = (TextView) itemView.findViewById(R.id.tv_title);
        tvDate = (TextView) itemView.findViewById(R.id.contactRowNotifications);
        ivCallType = (ImageView) itemView.findViewById(R.id.iv_history_contact_call_type);
        ivStatus = (ImageView) itemView.findViewById(R.id.iv_status);
        mContactMenu = (ContactMenu) itemView.findViewById(R.id.contactMenu);
        // Tagging the row with its holder lets code that only has the View get back to this
        // holder.
        itemView.setTag(this);
    }

    public void setStatusImg(int status, boolean peerInAb) {
        ContactResources contactResources = VCEngine.appInfo().getGuiHelper().getContactResources();
        int statusRes;
        // With an empty address book the one-argument lookup is used and peerInAb is ignored.
        boolean isAbEmpty = MyProfile.getContacts().getContactList().isEmpty();
        if (isAbEmpty) {
            statusRes = contactResources.getStatusResId(status);
        } else {
            statusRes = contactResources.getStatusResId(status, peerInAb);
        }
        ivStatus.setImageResource(statusRes);
    }

    public void setCallTypeImg(int intCallType) {
        // Skips the icon lookup when a recycled row shows the same call type again.
        if (intCallType == mIntCallType) return;
        mIntCallType = intCallType;
        CallTypes callType = CallTypes.getType(intCallType);
        ivCallType.setImageResource(VCEngine.appInfo().getGuiHelper().getCallIcon(callType));
    }

    public void setUnreadCallNotify(boolean unread) {
        if (mUnrState != unread) {
            mUnrState = unread;
            if (unread) {
                tvDate.setTypeface(Typeface.DEFAULT_BOLD);
                tvName.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                tvDate.setTypeface(Typeface.DEFAULT);
                tvName.setTypeface(Typeface.DEFAULT);
            }
            tvName.setSelected(unread);
        }
    }

    public void setDate(long time) {
        if (mTime != time) {
            mTime = time;
            // Thanks to the mTime check, a row bound again with the same timestamp keeps its
            // earlier text instead of being formatted again.
            String date = DateTimeHelper.getAppFormattedDateTime(time, VCEngine.appInfo().getAppCtx(), R.string.msg_yesterday_time);
            tvDate.setText(date);
        }
    }

    public void setId(String id) {
        // A null id returns before anything is touched, leaving the previous peerId, text and
        // avatar on a recycled row.
        if (id == null) return;
        peerId = id;
        // The short peer id is shown with the "#tel:" call prefix trimmed off by
        // ContactNormalizer.
        String disp = ContactNormalizer.trimCallPrefix("#tel:", getJniManager().GetShortPeerId(id));
        tvId.setText(disp);

        // The avatar is requested and then rescaled to a square whose side is the tab_height
        // dimension in pixels; with no bitmap the default profile drawable is shown.
        int imageSize = (int) VCEngine.appInfo().getAppCtx().getResources()
                .getDimension(R.dimen.tab_height);
        Bitmap bfl = AvatarHelper.getAvatarByPeerIdInternal(id, imageSize, imageSize, false, true);
        if (bfl != null) {
            bfl = AvatarHelper.createScaledBitmap(bfl, imageSize, imageSize, false);
            ivAvatar.setImageBitmap(bfl);
        } else {
            ivAvatar.setImageResource(R.drawable.avatar_user_profile);
        }
        // The avatar view gets the peer id whichever branch ran above.
        ivAvatar.setPeerIdRef(peerId);
    }

    public void setName(String name) {
        String value = ContactNormalizer.trimCallPrefix("#tel:", name);
        tvName.setText(value);
    }

    @Override
    public String getContactId() {
        return peerId;
    }

    @Override
    public int getViewType() {
        return ContactRowType.CALL_HISTORY;
    }

    public AvatarView getAvatar() {
        return ivAvatar;
    }

    private View.OnClickListener itemClickListener = (new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The position is read at click time, not bind time, so it follows later moves in the
            // list; the view's hashCode goes as the third argument.
            mOnRecyclerViewItemClickListener.onItemClicked(v, getAdapterPosition(), v.hashCode());
        }
    });

    private View.OnLongClickListener itemLongClickListener = (new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            mOnRecyclerViewItemClickListener.onItemLongClicked(v, getAdapterPosition(), v.hashCode());
            // Returning true consumes the long press, so a normal click isn't also delivered for
            // it.
            return true;
        }
    });

    @Override
    public void showContactMenu() {
        // Any running slide is cleared first, so a show right after a hide starts from a clean
        // state.
        mContactMenu.clearAnimation();
        Animation anim = AnimationUtils.loadAnimation(mContactMenu.getContext(), R.anim.translate_from_right);
        mContactMenu.setVisibility(View.VISIBLE);
        mContactMenu.startAnimation(anim);
        isShowMenu = true;
    }

    @Override
    public void hideContactMenu() {
        if (isShowMenu) {
            mContactMenu.clearAnimation();
            Animation anim = AnimationUtils.loadAnimation(mContactMenu.getContext(), R.anim.translate_to_left);
            mContactMenu.startAnimation(anim);
            // The menu is set GONE right after its slide-out starts, and only when isShowMenu was
            // true, so a second hide does nothing.
            mContactMenu.setVisibility(View.GONE);
            isShowMenu = false;
        }
    }

    public ContactMenu getContactMenu() {
        return mContactMenu;
    }

    @Override
    public boolean isContactMenuVisible() {
        return isShowMenu;
    }

    /**
     * Changes only the flag, not the view, so it must match what the menu shows or hideContactMenu
     * will skip or replay the animation.
     */
    public void setShowMenu(boolean flag) {
        isShowMenu = flag;
    }
}
