/*
 * Fills one list row for a conference participant: name, ID, avatar, leader badge, device-status
 * icons, reaction icon and search highlighting, then applies theme colors. bind is the entry point
 * and calls updateDeviceStatus, updateReaction, showSearchMatch and setTheme in that order.
 * Because showSearchMatch runs after the plain title and subtitle are set, a search match replaces
 * those texts with highlighted ones. showTitle and hideTitle separately toggle the group header
 * and padding line above the row. The local user's moderator rights are recomputed on every bind
 * and decide whether a peer outside the conference gets a re-invite button.
 */
package com.vc.gui.logic;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerConference;
import com.vc.data.enums.JniParticipantRole;
import com.vc.data.enums.LeruaStatus;
import com.vc.data.enums.PeerStatus;
import com.vc.gui.activities.ConferenceMembersActivity;
import com.vc.gui.views.AvatarView;
import com.vc.jnilib.data.DeviceStatus;
import com.vc.model.Participant;
import com.vc.model.SearchMatch;
import com.vc.model.VCEngine;
import com.vc.utils.LibUtils;
import com.vc.videochat.R;

/**
 * Row holder for a participant who is in the conference, or listed but not currently in it; it
 * also reacts to theme changes through setTheme.
 */
public class ViewHolderConferenceMember extends ConferenceMemberVH implements ThemeChangeListener {
    /**
     * These initializers run after the superclass constructor finishes, so the lookups happen
     * before the constructor body below.
     */
    private AvatarView mAvatar = (AvatarView) v.findViewById(R.id.iv_avatar);
    private TextView mTitleTV = (TextView) v.findViewById(R.id.tv_title);
    private TextView mSubtitleTV = (TextView) v.findViewById(R.id.tv_subtitle);
    private TextView mGroupTitleTV;
    private ImageView micStatusImage, cameraStatusImage, noAudioImage, noVideoImage, leaderImage;
    private ImageView mRepeatBtn;
    private ImageView mReaction;
    private View mPaddingLine;
    private LinearLayout statusLayout;
    /**
     * Holds the result from the most recent bind; it is true when the local participant is a
     * moderator, operator or owner.
     */
    private boolean userHasModeratorRights;

    public ViewHolderConferenceMember(@NonNull View itemView) {
        super(itemView);
        mGroupTitleTV = (TextView) v.findViewById(R.id.title_group);
        micStatusImage = (ImageView) v.findViewById(R.id.mic_status);
        cameraStatusImage = (ImageView) v.findViewById(R.id.camera_status);
        noAudioImage = (ImageView) v.findViewById(R.id.audio_receive_status);
        noVideoImage = (ImageView) v.findViewById(R.id.video_receive_status);
        leaderImage = (ImageView) v.findViewById(R.id.leader_icon);
        mPaddingLine = v.findViewById(R.id.paddingLine);
        mRepeatBtn = (ImageView) v.findViewById(R.id.repeatCallBtn);
        mReaction = (ImageView) v.findViewById(R.id.ic_reaction);
        statusLayout = (LinearLayout) v.findViewById(R.id.device_statuses_layout);
    }

    /**
     * Every view property that one branch changes is reset in the other branch, so a recycled row
     * carries nothing over from the peer it showed before.
     */
    @Override
    public void bind (PeerConference peerConference, ConferenceMembersActivity.ConferenceMembersLongClickListener onLongClickListener) {
        super.bind(peerConference, onLongClickListener);

        // A long press on the local user's own row does nothing but still returns true, so the
        // event is consumed. Another peer who is not in the conference goes to
        // onItemNotInConferenceClicked, and any other peer goes to onItemClicked.
        itemView.setOnLongClickListener(v -> {
            if (peerConference.prNotInConference && !peerConference.getPeerId().equals(MyProfile.getMyId())) {
                onLongClickListener.onItemNotInConferenceClicked(peerConference.getPeerId());
            } else {
                if(!peerConference.getPeerId().equals(MyProfile.getMyId())) onLongClickListener.onItemClicked(peerConference.getPeerId());
            }
            return true;
        });

        // check interlocutor name
        String displayName = LibUtils.getInstance().getDisplayName(peerConference.getPeerId());
        mTitleTV.setText(displayName);

        // peer key (ID)
        mSubtitleTV.setText(VCEngine.getManagers().getAppLogic().getJniManager().RemoveInstance(peerConference.getPeerId()));
        // show peer photo
        int imageSize = (int) VCEngine.appInfo().getAppCtx().getResources().getDimension(R.dimen.tab_height);
        // The avatar size is the tab_height dimension truncated to whole pixels.
        mAvatar.setPeerId(peerConference.getPeerId(), imageSize);

        // show device statuses
        updateDeviceStatus(peerConference.getDeviceStatus());

        // show leader icon
        if (peerConference.getRole() == JniParticipantRole.PR_LEADER) {
            // A leader gets the MULTIHOST status icon, and the subtitle's left margin shrinks to
            // the small padding to sit beside the badge. Otherwise the badge is hidden and the
            // normal padding is restored.
            leaderImage.setImageResource(VCEngine.appInfo().getGuiHelper().getContactResources().getStatusResId(PeerStatus.MULTIHOST.toInt()));
            leaderImage.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mSubtitleTV.getLayoutParams();
            layoutParams.leftMargin = (int) VCEngine.appInfo().getAppCtx().getResources().getDimension(R.dimen.ab_item_horizontal_padding_small);
            mSubtitleTV.setLayoutParams(layoutParams);
        } else {
            leaderImage.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mSubtitleTV.getLayoutParams();
            layoutParams.leftMargin = (int) VCEngine.appInfo().getAppCtx().getResources().getDimension(R.dimen.ab_item_horizontal_padding);
            mSubtitleTV.setLayoutParams(layoutParams);
        }

        // The rights are looked up again on every bind, so a role change shows up the next time
        // rows are rebound.
        Participant user = VCEngine.getManagers().getAppLogic().getConferenceManager().getCurrentParticipant();
        userHasModeratorRights =  user.isModerator() || user.isOperator() || user.isOwner();

        updateReaction(peerConference.getLeruaStatus());

        // The re-invite button appears only when the peer is out of the conference and the local
        // user has rights. The status icons become INVISIBLE rather than GONE, so they keep their
        // space. In the else branch the click listener is cleared so a recycled row cannot
        // re-invite an earlier peer.
        if(peerConference.prNotInConference && userHasModeratorRights) {
            mRepeatBtn.setVisibility(View.VISIBLE);
            mRepeatBtn.setOnClickListener(v -> VCEngine.getManagers().getAppLogic().getConferenceManager().invitePeers(new String[]{peerConference.getPeerId()}));
            statusLayout.setVisibility(View.INVISIBLE);
        } else {
            mRepeatBtn.setVisibility(View.GONE);
            mRepeatBtn.setOnClickListener(null);
            statusLayout.setVisibility(View.VISIBLE);
        }

        // show search match
        showSearchMatch(peerConference);

        // setTheme runs last so colors are reapplied on every bind.
        setTheme();
    }

    /**
     * A null match leaves the texts set by bind. For BY_ID, the subtitle is rebuilt from the full
     * peer ID, not the instance-stripped form bind shows. Both spans cover firstCharIndex up to
     * but not including lastCharIndex: for the ID "alice" with 1 and 3, "li" is bold and colored
     * primary_1. For BY_DISPLAY_NAME, the name comes from the JNI manager rather than from
     * LibUtils as in bind, and the title is highlighted.
     */
    public void showSearchMatch(PeerConference peer) {
        if(peer.getSearchMatch() != null) {
            SearchMatch searchMatch = peer.getSearchMatch();
            switch (searchMatch.matchType) {
                case BY_ID:
                    String id = peer.getPeerId();
                    SpannableStringBuilder spannableId = new SpannableStringBuilder(id);
                    spannableId.setSpan(new StyleSpan(Typeface.BOLD), searchMatch.firstCharIndex, searchMatch.lastCharIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableId.setSpan(new ForegroundColorSpan(getColorAttr(R.attr.primary_1)), searchMatch.firstCharIndex, searchMatch.lastCharIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mSubtitleTV.setText(spannableId);
                    break;
                case BY_DISPLAY_NAME:
                    String displayName = VCEngine.getManagers().getAppLogic().getJniManager().GetDisplayName(peer.getPeerId());
                    SpannableStringBuilder spannableDN = new SpannableStringBuilder(displayName);
                    spannableDN.setSpan(new StyleSpan(Typeface.BOLD), searchMatch.firstCharIndex, searchMatch.lastCharIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableDN.setSpan(new ForegroundColorSpan(getColorAttr(R.attr.primary_1)), searchMatch.firstCharIndex, searchMatch.lastCharIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mTitleTV.setText(spannableDN);
                    break;
            }
        }
    }

    /**
     * LS_NONE hides the reaction icon. Any other status shows the drawable that the GUI helper
     * maps it to.
     */
    public void updateReaction(LeruaStatus reaction){
        if(reaction != LeruaStatus.LS_NONE) {
            mReaction.setVisibility(View.VISIBLE);
            mReaction.setImageDrawable(VCEngine.appInfo().getGuiHelper().getLeruaStatusDrawable(reaction));
        } else {
            mReaction.setVisibility(View.GONE);
        }
    }

    /**
     * The padding line is shown only when a margin is requested; hideTitle hides both views.
     */
    @Override
    public void showTitle(String title, boolean shouldAddMargin) {
        mGroupTitleTV.setText(title);
        mGroupTitleTV.setVisibility(View.VISIBLE);
        if (shouldAddMargin) {
            mPaddingLine.setVisibility(View.VISIBLE);
        } else {
            mPaddingLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideTitle() {
        mGroupTitleTV.setVisibility(View.GONE);
        mPaddingLine.setVisibility(View.GONE);
    }

    /**
     * The paused flags show an icon while true. The receive flags work the other way round: the
     * no-audio or no-video icon shows only when the peer cannot receive that stream.
     */
    public void updateDeviceStatus (DeviceStatus deviceStatus) {
        if (deviceStatus.VideoPaused) {
            cameraStatusImage.setVisibility(View.VISIBLE);
        } else {
            cameraStatusImage.setVisibility(View.GONE);
        }

        if (deviceStatus.AudioPaused) {
            micStatusImage.setVisibility(View.VISIBLE);
        } else {
            micStatusImage.setVisibility(View.GONE);
        }

        if (deviceStatus.CanRcvAudio) {
            noAudioImage.setVisibility(View.GONE);
        } else {
            noAudioImage.setVisibility(View.VISIBLE);
        }

        if (deviceStatus.CanRcvVideo) {
            noVideoImage.setVisibility(View.GONE);
        } else {
            noVideoImage.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Colors come from theme attributes through getColorAttr, so they follow the current theme.
     * SRC_IN tints each status icon's shape in the secondary text color.
     */
    @Override
    public void setTheme() {
        itemView.setBackgroundColor(getColorAttr(R.attr.background_1));
        micStatusImage.setColorFilter(new PorterDuffColorFilter(getColorAttr(R.attr.secondaryTextColor), PorterDuff.Mode.SRC_IN));
        cameraStatusImage.setColorFilter(new PorterDuffColorFilter(getColorAttr(R.attr.secondaryTextColor), PorterDuff.Mode.SRC_IN));
        noVideoImage.setColorFilter(new PorterDuffColorFilter(getColorAttr(R.attr.secondaryTextColor), PorterDuff.Mode.SRC_IN));
        noAudioImage.setColorFilter(new PorterDuffColorFilter(getColorAttr(R.attr.secondaryTextColor), PorterDuff.Mode.SRC_IN));
        mPaddingLine.setBackgroundColor(getColorAttr(R.attr.background_1));
        mTitleTV.setTextColor(getColorAttr(R.attr.primaryTextColor));
        mSubtitleTV.setTextColor(getColorAttr(R.attr.secondaryTextColor));
        mGroupTitleTV.setTextColor(getColorAttr(R.attr.secondaryTextColor));
    }
}
