/*
 * Binds a conference participant to a list row and opens a chat with that participant when the row
 * is tapped. The chat activity is started from the application context, with the chat page passed
 * in the "CHAT" extra.
 */
package com.vc.gui.logic;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.data.chat.ChatPage;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerConference;
import com.vc.gui.activities.ConferenceMembersActivity;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.model.ActivitySwitcher;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

public class ConferenceMemberVH extends RecyclerView.ViewHolder {

    private static final String TAG = "ConferenceMemberVH";
    protected View v;
    private PeerConference mPeer;

    public ConferenceMemberVH(@NonNull View itemView) {
        super(itemView);
        v = itemView;
    }

    /**
     * Stores the peer that openChat later reads, so bind must run before the row can be tapped.
     */
    public void bind(PeerConference peerConference, ConferenceMembersActivity.ConferenceMembersLongClickListener onLongClickListener) {
        mPeer = peerConference;

        v.setOnClickListener(v -> this.openChat());
    }

    public void showTitle(String title, boolean shouldAddMargin) {

    }

    public void hideTitle() {

    }

    public void openChat() {
        // The peer id is passed through the JNI manager's RemoveInstance before it is compared
        // with the user's own normalized id, so tapping one's own entry opens nothing.
        String peerId = VCEngine.getManagers().getAppLogic().getJniManager().RemoveInstance(mPeer.getPeerId());
        if (peerId.equals(MyProfile.getNormalizeMyId())) return;
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NO_CHAT) {
            AppLogger.w(TAG, VCEngine.appInfo().getAppCtx().getString(R.string.chat_err_no_state));
            return;
        }
        ChatPage page = null;
        // In NEW_CHAT state the page's second value is looked up with PeerIdChat; in any other
        // state the peer id is used for both values.
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT)
            page = new ChatPage(peerId, JniChatManager.GetInstance().PeerIdChat(peerId));
        else
            page = new ChatPage(peerId, peerId);
        final Intent chatIntent = new Intent(VCEngine.appInfo().getAppCtx(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CHAT));
        // NEW_TASK is required because the start comes from the application context;
        // REORDER_TO_FRONT brings an existing chat activity forward rather than stacking another
        // one.
        chatIntent.setFlags(chatIntent.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        chatIntent.putExtra("CHAT", page);
        VCEngine.appInfo().getAppCtx().startActivity(chatIntent);
    }
}
