/*
 * Shows a peer who is waiting for a decision, either a podium request or a pending join, as a row
 * with accept and reject buttons. bind uses prRequestPodium to choose which pair of actions the
 * buttons perform. Each handler first removes the peer from the local interlocutor list, then
 * sends the answer through the JNI manager. Colors are set once in the constructor from the saved
 * theme preference, not on each bind.
 */
package com.vc.gui.logic;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerConference;
import com.vc.data.enums.JniParticipantRole;
import com.vc.data.enums.JniRoleInquiryAnswer;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.activities.ConferenceMembersActivity;
import com.vc.gui.views.AvatarView;
import com.vc.model.VCEngine;
import com.vc.utils.LibUtils;
import com.vc.videochat.R;

/**
 * Row holder for pending peers; it has no device-status, reaction or search handling.
 */
public class ViewHolderConferenceMemberPending extends ConferenceMemberVH implements ThemeChangeListener {
    private AvatarView mAvatar = (AvatarView) v.findViewById(R.id.iv_avatar);
    private TextView mTitleTV, mGroupTitleTV;
    private TextView mSubtitleTV = (TextView) v.findViewById(R.id.tv_subtitle);

    private ImageView mAcceptPendingBtn;
    private ImageView mRejectPendingBtn;

    private LinearLayout pendingActions;

    /**
     * Initialized with the other field initializers, after the superclass constructor and before
     * the constructor body.
     */
    private View mPaddingLine = v.findViewById(R.id.paddingLine);

    public ViewHolderConferenceMemberPending(@NonNull View itemView) {
        super(itemView);

        mTitleTV = (TextView) v.findViewById(R.id.tv_title);
        mGroupTitleTV = (TextView) v.findViewById(R.id.title_group);
        mAcceptPendingBtn = (ImageView) v.findViewById(R.id.accept_pending);
        mRejectPendingBtn = (ImageView) v.findViewById(R.id.reject_pending);
        pendingActions = (LinearLayout) v.findViewById(R.id.pending_actions);
        // setTheme must come after the lookups above, because it tints the accept and reject
        // buttons found here.
        setTheme();
    }

    @Override
    public void bind (PeerConference peerConference, ConferenceMembersActivity.ConferenceMembersLongClickListener onLongClickListener) {
        super.bind(peerConference, onLongClickListener);

        // Captured by the click lambdas, so each handler acts on the peer bound at the time.
        String peerId = peerConference.getPeerId();

        // check interlocutor name
        String displayName = LibUtils.getInstance().getDisplayName(peerId);
        mTitleTV.setText(displayName);

        // peer key (ID)
        mSubtitleTV.setText(peerId);
        // show peer photo
        int imageSize = (int) VCEngine.appInfo().getAppCtx().getResources().getDimension(R.dimen.tab_height);
        mAvatar.setPeerId(peerId, imageSize);

        // For a podium request, accept answers the PR_PODIUM role inquiry with RIA_POSITIVE and
        // reject answers it with RIA_BY_PARTICIPANT. Listeners are replaced on every bind, so a
        // recycled row never acts for the previous peer.
        if(peerConference.prRequestPodium) {
            mAcceptPendingBtn.setOnClickListener(v -> {
                MyProfile.getConferenceInterlocutors().removePodiumRequest(peerId);
                VCEngine.getManagers().getAppLogic().getJniManager().AnswerRole(peerId, JniParticipantRole.PR_PODIUM, JniRoleInquiryAnswer.RIA_POSITIVE);
            });

            mRejectPendingBtn.setOnClickListener(v -> {
                MyProfile.getConferenceInterlocutors().removePodiumRequest(peerId);
                VCEngine.getManagers().getAppLogic().getJniManager().AnswerRole(peerId, JniParticipantRole.PR_PODIUM, JniRoleInquiryAnswer.RIA_BY_PARTICIPANT);
            });
        } else {
            // For a pending join, accept calls InvitePeer with false and reject calls RejectPeer.
            mAcceptPendingBtn.setOnClickListener(v -> {
                MyProfile.getConferenceInterlocutors().removePending(peerId);
                VCEngine.getManagers().getAppLogic().getJniManager().InvitePeer(peerId, false);
            });

            mRejectPendingBtn.setOnClickListener(v -> {
                MyProfile.getConferenceInterlocutors().removePending(peerId);
                VCEngine.getManagers().getAppLogic().getJniManager().RejectPeer(peerId);
            });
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
     * Only the exact saved value "THEME_DARK" gives white text; any other value gives black. The
     * accept and reject tints are the same in both themes.
     */
    @Override
    public void setTheme() {
        PreferencesManager pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());
        if(pm.getSavedTheme(true).equals("THEME_DARK")) {
            mSubtitleTV.setTextColor(VCEngine.appInfo().getAppCtx().getColor(R.color.TextWhiteColor));
            mTitleTV.setTextColor(VCEngine.appInfo().getAppCtx().getColor(R.color.TextWhiteColor));
            mGroupTitleTV.setTextColor(VCEngine.appInfo().getAppCtx().getColor(R.color.TextWhiteColor));
        } else {
            mSubtitleTV.setTextColor(VCEngine.appInfo().getAppCtx().getColor(R.color.TextBlackColor));
            mTitleTV.setTextColor(VCEngine.appInfo().getAppCtx().getColor(R.color.TextBlackColor));
            mGroupTitleTV.setTextColor(VCEngine.appInfo().getAppCtx().getColor(R.color.TextBlackColor));
        }
        mAcceptPendingBtn.setColorFilter(VCEngine.appInfo().getAppCtx().getColor(R.color.Primary));
        mRejectPendingBtn.setColorFilter(VCEngine.appInfo().getAppCtx().getColor(R.color.Accent_2));
    }
}
