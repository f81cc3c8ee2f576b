/*
 * Lists a chat's members by reusing GroupUsersAdapter and adding chat behaviour to each bound row.
 * The user's own row loses its delete button and gets no click handler. Other rows hide their
 * first button when the fragment forbids deletion, and open a chat with that member when tapped.
 * Rows also show a blocked icon for banned members and, when the chat state is NEW_CHAT, a creator
 * mark. setChatId should be called before binding, since the creator lookup uses chatId.
 */
package com.vc.gui.logic.adapters;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.data.chat.ChatPage;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.gui.fragments.EditGroupFragment;
import com.vc.gui.logic.listview.GroupMemberViewHolder;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.jnilib.data.ContactGroupDescription;
import com.vc.model.ActivitySwitcher;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

import java.util.List;

public class ChatUsersAdapter extends GroupUsersAdapter {

    /**
     * Stays empty until setChatId is called, and the creator lookup passes it as is.
     */
    private String chatId = "";

    public ChatUsersAdapter(EditGroupFragment fragment, ContactGroupDescription groupDescription) {
        super(fragment, groupDescription);
    }

    @Override
    public GroupMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(GroupMemberViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        final PeerDescription mPeerDesc = holder.getmPeerDesc();

        // Matches the user's own row by exact equality with the normalized own id.
        if (mPeerDesc.getId().equals(MyProfile.getNormalizeMyId())) {
            holder.setDeleteBtnVisible(false);
        } else {

            if (!fragment.canDelete()) {
                holder.hideFirstButton();
            }

            // The listener reads the holder's peer at click time, so a recycled holder opens the
            // member bound to it at that moment.
            holder.itemView.setOnClickListener( v -> {
                openChat( holder.getmPeerDesc() );
            });
        }

        holder.hideCallBtn();

        // Both branches set the corner image, so a recycled row never keeps another member's
        // blocked icon.
        if ( VCEngine.getManagers().getAppLogic().getJniManager().IsInBanListWithLog(mPeerDesc.getId())){
            holder.getListItem().showRightCornerImage(R.drawable.ic_user_blocked);
        }
        else {
            holder.getListItem().hideRightCornerImage();
        }

        // The creator mark requires the NEW_CHAT state and a creator id for chatId equal to this
        // member's id; otherwise the drawable is cleared.
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT && JniChatManager.GetInstance().GetChatCreator(chatId).equals(mPeerDesc.getId()))
            holder.getListItem().setSecondLineCompoundDrawable(AppCompatResources.getDrawable(VCEngine.appInfo().getAppCtx(), R.drawable.ic_chat_creator));
        else
            holder.getListItem().setSecondLineCompoundDrawable(null);
    }

    private void openChat(PeerDescription mPeerDesc) {

        // do not open chat with self
        if (mPeerDesc.getId().equals(MyProfile.getNormalizeMyId())) return;

        ChatPage chatPage;

        // In NEW_CHAT state, the second ChatPage argument comes from PeerIdChat; otherwise the
        // member id is used for both arguments.
        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
            chatPage = new ChatPage(mPeerDesc.getId(), JniChatManager.GetInstance().PeerIdChat(mPeerDesc.getId()));
        } else {
            chatPage = new ChatPage(mPeerDesc.getId(), mPeerDesc.getId());
        }

        Intent chatIntent = new Intent(VCEngine.appInfo().getAppCtx(),
                                    VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CHAT));

        // NEW_TASK is required because the activity is started from the application context rather
        // than an activity.
        chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The chat screen receives its ChatPage under the "CHAT" key.
        chatIntent.putExtra("CHAT", chatPage);

        VCEngine.appInfo().getAppCtx().startActivity(chatIntent);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public String getContactId(int position) {
        return super.getContactId(position);
    }

    @Override
    public List<PeerDescription> getGroupMembers() {
        return super.getGroupMembers();
    }

    @Override
    public void setGroupMembers(List<PeerDescription> groupMembers) {
        super.setGroupMembers(groupMembers);
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }
}
