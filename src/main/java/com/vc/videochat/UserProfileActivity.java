/*
 * Shows a peer's profile and its actions. The peer id is read from the current intent on every
 * use, so setupUI wires the buttons once and activityResumed refills every field from that id. A
 * new intent, a ban-list update or a status update reruns that refill. The block button toggles
 * the JNI ban list but leaves its own label alone; the label is redrawn by the next refill.
 */
package com.vc.videochat;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vc.data.contacts.PeerStatusHelper;
import com.vc.gui.activities.UserProfile;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.gui.views.AvatarView;
import com.vc.intent.CustomIntent;
import com.vc.intent.EventBanListUpdated;
import com.vc.intent.EventEndStatusUpdate;
import com.vc.utils.LibUtils;

/**
 * The profile of the peer the intent names under CustomIntent.EXTRA_PEER_ID: avatar, name, id and
 * status, with call, chat and block/unblock. The user's own profile shows no actions.
 */
public class UserProfileActivity extends UserProfile {

    private AvatarView mAvatar;
    private TextView mName;
    private TextView mId;
    private TextView mStatus;
    private TextView mBlock;

    @Override
    protected String getPeerId() {
        // Read fresh on each call, so after onNewIntentImpl's setIntent every handler and refill
        // sees the new peer.
        return getIntent().getStringExtra(CustomIntent.EXTRA_PEER_ID);
    }

    @Override
    protected void setupUI() {
        setContentView(R.layout.activity_user_profile);
        mAvatar = findViewById(R.id.profile_avatar);
        mName = findViewById(R.id.profile_name);
        mId = findViewById(R.id.profile_id);
        mStatus = findViewById(R.id.profile_status);
        mBlock = findViewById(R.id.profile_block);
        // The click handlers call getPeerId() when tapped rather than capturing it now, so they
        // stay right after the intent is replaced.
        findViewById(R.id.profile_call).setOnClickListener(v -> ContactActions.makeCall(this, getPeerId(), false, false));
        findViewById(R.id.profile_chat).setOnClickListener(v -> openChat(getPeerId()));
        mBlock.setOnClickListener(v -> {
            // Add or remove is chosen from the ban state at tap time, so repeated taps alternate.
            if (userIsBlocked()) {
                getJniManager().RemoveFromBanList(getPeerId());
            } else {
                getJniManager().AddToBanList(getPeerId());
            }
        });
    }

    @Override
    protected void activityResumed() {
        final String peerId = getPeerId();
        final String name = LibUtils.getInstance().getDisplayName(peerId);
        mAvatar.setPeerId(peerId, name, AVATAR_WIDTH);
        mName.setText(name);
        mId.setText(peerId);
        mStatus.setText(PeerStatusHelper.getPeerStatusDescActiveTime(peerId));
        // On the user's own profile call, chat and block are hidden together by this one value.
        final int actions = isMyProfile() ? View.GONE : View.VISIBLE;
        findViewById(R.id.profile_call).setVisibility(actions);
        findViewById(R.id.profile_chat).setVisibility(actions);
        mBlock.setVisibility(actions);
        mBlock.setText(userIsBlocked() ? R.string.unblock_user : R.string.chat_block_user);
    }

    /** A profile opened while this screen is kept (REORDER_TO_FRONT, SINGLE_TOP) replaces the one shown. */
    @Override
    protected void onNewIntentImpl(Intent intent) {
        // Must come before activityResumed, which reads the peer id through getIntent().
        setIntent(intent);
        activityResumed();
    }

    public void onEventMainThread(EventBanListUpdated event) {
        activityResumed();
    }

    public void onEventMainThread(EventEndStatusUpdate event) {
        activityResumed();
    }
}
