/*
 * Backs the member list with a RecyclerView and ConferenceMembersAdapter. The adapter is refreshed
 * on start and then from EventBus events while the fragment is started: it is registered in
 * onStartImpl and unregistered in onStopImpl. Long clicks reported to this fragment open a bottom
 * menu under one dialog id, with the peer id in its arguments. The two configure methods rebuild
 * the menu from those arguments.
 */
package com.vc.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.gui.activities.ConferenceMembersActivity;
import com.vc.gui.dialogs.menu.ConferenceMemberMenuListener;
import com.vc.gui.dialogs.menu.MenuBottomFragment;
import com.vc.gui.dialogs.menu.MenuDialogCallBack;
import com.vc.gui.dialogs.menu.MenuDialogCallbackNotConference;
import com.vc.gui.dialogs.menu.MenuDialogConfiguration;
import com.vc.gui.dialogs.menu.MenuDialogConfigurationBuilder;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.gui.logic.adapters.ConferenceMembersAdapter;
import com.vc.intent.EventDeviceStatusChangedConference;
import com.vc.intent.EventReactionArrived;
import com.vc.intent.EventUpdatePeerList;
import com.vc.utils.LibUtils;
import com.vc.videochat.R;

/**
 * The conference's members, grouped (in the conference, on the podium, asking, left), kept current
 * while shown. A long press on a member opens the conference member menu; on one who left, the
 * message and details menu.
 */
public class ConferenceMembersFragment extends CtlAppStateFragment implements ThemeChangeListener,
        ConferenceMembersActivity.ConferenceMembersLongClickListener, MenuDialogCallBack, MenuDialogCallbackNotConference {

    /**
     * One id serves both menu kinds; the configure methods return null for any other id.
     */
    private static final int DIALOG_ID_MEMBER = 12;
    private ConferenceMembersAdapter mAdapter;

    @Override
    protected View onCreateViewImpl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root view is the RecyclerView itself, hence the cast.
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_conference_members, container, false);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter gets this fragment as the receiver of its long-click callbacks.
        mAdapter = new ConferenceMembersAdapter(this);
        list.setAdapter(mAdapter);
        return list;
    }

    @Override
    protected void onStartImpl() {
        // The list is refreshed before the fragment subscribes to events, so it is current when
        // shown; later changes arrive as events.
        mAdapter.update();
        register(false);
    }

    @Override
    protected void onStopImpl() {
        unregister();
    }

    public void onEventMainThread(EventUpdatePeerList event) {
        // Any peer-list change refreshes the whole adapter.
        mAdapter.update();
    }

    public void onEventMainThread(EventDeviceStatusChangedConference event) {
        mAdapter.updateDeviceStatus(event.getDeviceStatus());
    }

    public void onEventMainThread(EventReactionArrived event) {
        mAdapter.updateReaction(event.peerId);
    }

    @Override
    public void onItemClicked(final String peerId) {
        showMemberMenu(peerId, false);
    }

    @Override
    public void onItemNotInConferenceClicked(final String peerId) {
        showMemberMenu(peerId, true);
    }

    private void showMemberMenu(String peerId, boolean notInConference) {
        Bundle args = new Bundle();
        args.putString(MenuDialogConfiguration.MENU_DIALOG_PEER_ID_EXTRA, peerId);
        // The notInConference flag picks which menu variant is shown.
        MenuBottomFragment.showMenuDialog(this, DIALOG_ID_MEMBER, args, notInConference);
    }

    @Override
    public MenuDialogConfiguration onConfigureMenuDialog(int dialogId, Bundle args) {
        // Returns null for another dialog id or missing arguments.
        if (dialogId != DIALOG_ID_MEMBER || args == null) return null;
        String peerId = args.getString(MenuDialogConfiguration.MENU_DIALOG_PEER_ID_EXTRA);
        // The display name is looked up when the menu is built, and the listener is bound to this
        // activity and peer.
        return MenuDialogConfigurationBuilder.buildConferenceContactDialog(requireContext(), peerId,
                LibUtils.getInstance().getDisplayName(peerId), new ConferenceMemberMenuListener(requireActivity(), peerId));
    }

    @Override
    public MenuDialogConfiguration onConfigureMenuDialogNotConference(int dialogId, Bundle args) {
        if (dialogId != DIALOG_ID_MEMBER || args == null) return null;
        String peerId = args.getString(MenuDialogConfiguration.MENU_DIALOG_PEER_ID_EXTRA);
        return MenuDialogConfigurationBuilder.buildConferenceContactDialogNotConference(requireContext(), peerId,
                LibUtils.getInstance().getDisplayName(peerId), new ConferenceMemberMenuListener(requireActivity(), peerId));
    }
}
