package com.vc.gui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.data.chat.ChatPage;
import com.vc.data.contacts.PeerDescription;
import com.vc.gui.logic.adapters.ChatUsersAdapter;
import com.vc.gui.logic.adapters.GroupUsersAdapter;
import com.vc.intent.EventGroupEndUpdateManage;
import com.vc.interfaces.IEditGroupActivity;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.jnilib.data.ContactGroupDescription;
import com.vc.jnilib.data.GroupActionInfo;
import com.vc.model.ActivitySwitcher;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The name and members of a contact group, or the title and participants of a new group chat.
 * The members come from the activity (an IEditGroupActivity), which also shows the screen that
 * adds them. updateGroup sends what differs from the group on the server.
 */
public class EditGroupFragment extends CtlAppStateFragment {

    /** The group id of a group not created yet. */
    public static final int NO_GROUP = -1;

    private int mGroupId = NO_GROUP;
    private String mGroupName;
    private boolean mIsChat;
    private List<PeerDescription> mMembers = new ArrayList<>();
    /** The name of the group created here until the server reports its id. */
    private String mCreating;

    private EditText mName;
    private GroupUsersAdapter mAdapter;

    /**
     * These values are also kept in the arguments, so a recreated instance has them.
     */
    public static EditGroupFragment newInstance(int groupId, String groupName, boolean isChat) {
        EditGroupFragment fragment = new EditGroupFragment();
        fragment.mGroupId = groupId;
        fragment.mGroupName = groupName;
        fragment.mIsChat = isChat;
        Bundle args = new Bundle();
        args.putInt("groupId", groupId);
        args.putString("groupName", groupName);
        args.putBoolean("isChat", isChat);
        fragment.setArguments(args);
        return fragment;
    }

    public List<PeerDescription> getMembers() {
        return mMembers;
    }

    /** The list is kept by reference: the adapter removes deleted members from it. */
    public void setMembers(List<PeerDescription> members) {
        mMembers = members;
        if (mAdapter != null) {
            mAdapter.setGroupMembers(members);
        }
    }

    @Override
    protected View onCreateViewImpl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null && mGroupId == NO_GROUP) {
            mGroupId = args.getInt("groupId", NO_GROUP);
            mGroupName = args.getString("groupName");
            mIsChat = args.getBoolean("isChat");
        }
        View v = inflater.inflate(R.layout.fragment_edit_group, container, false);
        final IEditGroupActivity activity = (IEditGroupActivity) requireActivity();
        activity.setSupportActionBar((Toolbar) v.findViewById(R.id.toolbar));
        activity.getSupportActionBar().setTitle(mIsChat ? R.string.create_group_chat
                : mGroupId == NO_GROUP ? R.string.menu_create_group : R.string.group_edit);
        mName = v.findViewById(R.id.group_name);
        mName.setText(mGroupName);
        RecyclerView list = v.findViewById(R.id.group_members);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        mAdapter = mIsChat ? new ChatUsersAdapter(this, null) : new GroupUsersAdapter(this, getJniManager().GetContactGroup(mGroupId));
        mAdapter.setGroupMembers(mMembers);
        list.setAdapter(mAdapter);
        v.findViewById(R.id.group_add_members).setOnClickListener(b -> activity.showAddUsersFragment(mMembers));
        v.findViewById(R.id.save_btn).setOnClickListener(b -> save());
        return v;
    }

    @Override
    protected void onStartImpl() {
        register(false);
    }

    @Override
    protected void onStopImpl() {
        unregister();
    }

    /**
     * Sends what differs between the group on the server and the one shown: its name, the members
     * added and the members removed. A group not created yet has nothing on the server to change.
     */
    public void updateGroup() {
        if (mIsChat || mGroupId == NO_GROUP) {
            return;
        }
        final JniMethodConvention jni = getJniManager();
        final ContactGroupDescription group = jni.GetContactGroup(mGroupId);
        if (group == null) {
            return;
        }
        final String name = mName.getText().toString().trim();
        if (!name.isEmpty() && !name.equals(group.getGroupName())) {
            jni.ContactGroupRename(mGroupId, name);
        }
        final List<String> onServer = new ArrayList<>(group.getPeerList());
        final List<String> shown = new ArrayList<>();
        for (PeerDescription member : mMembers) {
            shown.add(member.getId());
            if (!onServer.contains(member.getId())) {
                jni.ContactGroupAddPeer(mGroupId, member.getId());
            }
        }
        for (String peerId : onServer) {
            if (!shown.contains(peerId)) {
                jni.ContactGroupRemovePeer(mGroupId, peerId);
            }
        }
    }

    /**
     * A group chat opens with its title and participants and is created there. A new group is
     * created first; its members are sent once the server reports its id.
     */
    private void save() {
        final String name = mName.getText().toString().trim();
        if (mIsChat) {
            ArrayList<String> participants = new ArrayList<>();
            for (PeerDescription member : mMembers) {
                participants.add(member.getId());
            }
            Intent chatIntent = new Intent(requireContext(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CHAT));
            chatIntent.putExtra("CHAT", new ChatPage("", name, participants));
            startActivity(chatIntent);
        } else if (mGroupId == NO_GROUP) {
            if (!name.isEmpty() && getJniManager().ContactGroupCreate(name)) {
                mCreating = name;
            }
            return;
        } else {
            updateGroup();
        }
        requireActivity().finish();
    }

    public void onEventMainThread(EventGroupEndUpdateManage event) {
        for (GroupActionInfo info : event.Actions) {
            if (mCreating != null && info.Action_2 == GroupActionInfo.Action.GROUP_CREATED_OR_RENAMED
                    && mCreating.equals(info.GroupName)) {
                EventBus.getDefault().removeStickyEvent(event);
                mCreating = null;
                mGroupId = info.GID;
                updateGroup();
                requireActivity().finish();
                return;
            }
        }
    }

    private JniMethodConvention getJniManager() {
        return VCEngine.getManagers().getAppLogic().getJniManager();
    }

    /**
     * Always returns true, so this class never refuses deletion.
     */
    public boolean canDelete(){
        return true;
    }
}
