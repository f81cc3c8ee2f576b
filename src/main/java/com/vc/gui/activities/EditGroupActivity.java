/*
 * Builds its own container view and shows an EditGroupFragment in it, seeded with members from the
 * intent or from the group's stored peer list. Adding users swaps in FragmentAddUsers on the back
 * stack, with this activity as its callback. onSelected merges the chosen ids into the fragment's
 * members and hands them back through showEditGroupFragment. That method always updates the
 * members but inserts the fragment only into an empty container.
 */
package com.vc.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.vc.data.contacts.PeerDescription;
import com.vc.gui.fragments.EditGroupFragment;
import com.vc.gui.fragments.FragmentAddUsers;
import com.vc.gui.logic.UserSelectedCallback;
import com.vc.interfaces.IEditGroupActivity;
import com.vc.jnilib.data.ContactGroupDescription;
import com.vc.model.VCEngine;
import com.vc.utils.LibUtils;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates or edits a contact group, or starts a group chat (EXTRA_IT_CHAT_EDIT). An existing group
 * comes with its id and name; its members are EXTRA_MEMBERS_LIST's ids, else the group's own.
 */
public class EditGroupActivity extends TCBaseActivity implements IEditGroupActivity, UserSelectedCallback {
    /**
     * Also serves as the fragment tag used to find the EditGroupFragment after recreation.
     */
    protected String TAG = EditGroupActivity.class.getSimpleName();

    public static final String EXTRA_GROUP_ID = "GROUP_ID";
    public static final String EXTRA_GROUP_NAME = "GROUP_NAME";
    public static final String EXTRA_MEMBERS_LIST = "GROUP_MEMBERS";
    public static final String EXTRA_IT_CHAT_EDIT = "GROUP_CHAT_EDIT";

    private EditGroupFragment mEditGroupFragment;

    @Override
    protected void onCreateImpl(final Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // The container is created in code, so R.id.main_content must be set on it before
        // fragments can target it.
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.main_content);
        setContentView(content);

        final Intent intent = getIntent();
        final int groupId = intent.getIntExtra(EXTRA_GROUP_ID, EditGroupFragment.NO_GROUP);
        mEditGroupFragment = EditGroupFragment.newInstance(groupId, intent.getStringExtra(EXTRA_GROUP_NAME),
                intent.getBooleanExtra(EXTRA_IT_CHAT_EDIT, false));
        // A fresh fragment is built each time, but one restored under TAG after recreation takes
        // its place and keeps its state.
        if (getSupportFragmentManager().findFragmentByTag(TAG) instanceof EditGroupFragment) {
            mEditGroupFragment = (EditGroupFragment) getSupportFragmentManager().findFragmentByTag(TAG);
        }
        List<String> memberIds = intent.getStringArrayListExtra(EXTRA_MEMBERS_LIST);
        // Explicit member ids win; otherwise an existing group's peers are loaded, and an unknown
        // group or NO_GROUP leaves the list empty.
        if (memberIds == null && groupId != EditGroupFragment.NO_GROUP) {
            ContactGroupDescription group = VCEngine.getManagers().getAppLogic().getJniManager().GetContactGroup(groupId);
            memberIds = group != null ? new ArrayList<>(group.getPeerList()) : null;
        }
        List<PeerDescription> members = new ArrayList<>();
        if (memberIds != null) {
            addPeers(members, memberIds);
        }
        showEditGroupFragment(members);
    }

    @Override
    protected void onResumeImpl() {
        super.onResumeImpl();
    }

    /**
     * The ids picked there join the members (see onSelected); FragmentAddUsers then leaves the
     * back stack, which shows this group again.
     */
    @Override
    public void showAddUsersFragment(final List<PeerDescription> conferenceMembers) {
        final List<String> memberIds = new ArrayList<>();
        for (PeerDescription member : conferenceMembers) {
            memberIds.add(member.getId());
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, FragmentAddUsers.getInstance(memberIds, this, false))
                .addToBackStack(null).commit();
    }

    /** Also reached by a FragmentAddUsers recreated with this activity. */
    @Override
    public void onSelected(List<String> selected) {
        // Ids already among the members are removed from selected, which changes the caller's
        // list: members [a, b] with selected [b, c] add only c.
        List<PeerDescription> members = new ArrayList<>(mEditGroupFragment.getMembers());
        for (PeerDescription member : members) {
            selected.remove(member.getId());
        }
        addPeers(members, selected);
        showEditGroupFragment(members);
    }

    @Override
    public void showEditGroupFragment(List<PeerDescription> conferenceMembers) {
        mEditGroupFragment.setMembers(conferenceMembers);
        // While FragmentAddUsers fills the container, only the members change; the edit fragment
        // comes back when the back stack pops.
        if (getSupportFragmentManager().findFragmentById(R.id.main_content) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_content, mEditGroupFragment, TAG).commit();
        }
    }

    private static void addPeers(List<PeerDescription> members, List<String> peerIds) {
        for (String peerId : peerIds) {
            members.add(new PeerDescription(peerId, LibUtils.getInstance().getDisplayName(peerId)));
        }
    }
}
