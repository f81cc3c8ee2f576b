package com.vc.gui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.data.chat.ChatPage;
import com.vc.gui.activities.ConferenceMembersActivity;
import com.vc.gui.dialogs.ToneDialingDialogFragment;
import com.vc.gui.dialogs.menu.MenuBottomFragment;
import com.vc.gui.dialogs.menu.MenuDialogCallBack;
import com.vc.gui.dialogs.menu.MenuDialogCallbackNotConference;
import com.vc.gui.dialogs.menu.MenuDialogConfiguration;
import com.vc.gui.dialogs.menu.MenuDialogConfigurationBuilder;
import com.vc.gui.dialogs.menu.SimpleMenuDialogListener;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.gui.logic.adapters.ConferenceMembersAdapter;
import com.vc.intent.CustomIntent;
import com.vc.intent.EventDeviceStatusChangedConference;
import com.vc.intent.EventReactionArrived;
import com.vc.intent.EventUpdatePeerList;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.jnilib.command.JniCommandManager;
import com.vc.model.ActivitySwitcher;
import com.vc.model.VCEngine;
import com.vc.utils.LibUtils;
import com.vc.videochat.R;

/**
 * The conference's members, grouped (in the conference, on the podium, asking, left), kept current
 * while shown. A long press on a member opens the conference member menu; on one who left, the
 * message and details menu.
 */
public class ConferenceMembersFragment extends CtlAppStateFragment implements ThemeChangeListener,
        ConferenceMembersActivity.ConferenceMembersLongClickListener, MenuDialogCallBack, MenuDialogCallbackNotConference {

    private static final int DIALOG_ID_MEMBER = 12;
    private ConferenceMembersAdapter mAdapter;

    @Override
    protected View onCreateViewImpl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_conference_members, container, false);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        mAdapter = new ConferenceMembersAdapter(this);
        list.setAdapter(mAdapter);
        return list;
    }

    @Override
    protected void onStartImpl() {
        mAdapter.update();
        register(false);
    }

    @Override
    protected void onStopImpl() {
        unregister();
    }

    public void onEventMainThread(EventUpdatePeerList event) {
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
        MenuBottomFragment.showMenuDialog(this, DIALOG_ID_MEMBER, args, notInConference);
    }

    @Override
    public MenuDialogConfiguration onConfigureMenuDialog(int dialogId, Bundle args) {
        if (dialogId != DIALOG_ID_MEMBER || args == null) return null;
        String peerId = args.getString(MenuDialogConfiguration.MENU_DIALOG_PEER_ID_EXTRA);
        return MenuDialogConfigurationBuilder.buildConferenceContactDialog(requireContext(), peerId,
                LibUtils.getInstance().getDisplayName(peerId), new MemberMenuListener(peerId));
    }

    @Override
    public MenuDialogConfiguration onConfigureMenuDialogNotConference(int dialogId, Bundle args) {
        if (dialogId != DIALOG_ID_MEMBER || args == null) return null;
        String peerId = args.getString(MenuDialogConfiguration.MENU_DIALOG_PEER_ID_EXTRA);
        return MenuDialogConfigurationBuilder.buildConferenceContactDialogNotConference(requireContext(), peerId,
                LibUtils.getInstance().getDisplayName(peerId), new MemberMenuListener(peerId));
    }

    /** Carries out a member menu item, as the call screen does for the same menu. */
    private class MemberMenuListener extends SimpleMenuDialogListener {
        private final String peerId;
        private final int[] commandItems = {R.integer.menu_remove_from_podium, R.integer.menu_add_to_podium,
                R.integer.menu_appoint_as_moderator, R.integer.menu_remove_from_moderators, R.integer.menu_mute_microphone,
                R.integer.menu_unmute_microphone, R.integer.menu_receive_participants_video,
                R.integer.menu_dont_receive_participants_video, R.integer.menu_enable_camera, R.integer.menu_disable_camera,
                R.integer.menu_dont_receive_participants_audio, R.integer.menu_receive_participants_audio,
                R.integer.menu_disconnect_participant};
        private final JniCommandManager.Command[] commands = {JniCommandManager.Command.REMOVE_FROM_PODIUM,
                JniCommandManager.Command.INVITE_TO_PODIUM, JniCommandManager.Command.APPOINT_AS_MODERATOR,
                JniCommandManager.Command.REMOVE_FROM_MODERATORS, JniCommandManager.Command.MUTE_MICROPHONE,
                JniCommandManager.Command.UNMUTE_MICROPHONE, JniCommandManager.Command.RECEIVE_PARTICIPANT_VIDEO,
                JniCommandManager.Command.DONT_RECEIVE_PARTICIPANT_VIDEO, JniCommandManager.Command.ENABLE_CAMERA,
                JniCommandManager.Command.DISABLE_CAMERA, JniCommandManager.Command.DONT_RECEIVE_PARTICIPANT_AUDIO,
                JniCommandManager.Command.RECEIVE_PARTICIPANT_AUDIO, JniCommandManager.Command.DISCONNECT_PARTICIPANT};

        MemberMenuListener(String peerId) {
            this.peerId = peerId;
        }

        @Override
        public void onMenuItemClick(int menuItemId) {
            if (menuItemId == getResources().getInteger(R.integer.menu_send_message)) {
                ChatPage page = JniChatManager.getChatState() == 2
                        ? new ChatPage(peerId, ChatManagerHelper.getP2PChatIdByPeer(peerId)) : new ChatPage(peerId, peerId);
                Intent intent = new Intent(requireContext(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CHAT));
                intent.putExtra("CHAT", page);
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            } else if (menuItemId == getResources().getInteger(R.integer.menu_user_details)) {
                Intent intent = new Intent(requireContext(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.USER_PROFILE));
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra(CustomIntent.EXTRA_PEER_ID, peerId);
                startActivity(intent);
            } else if (menuItemId == getResources().getInteger(R.integer.menu_tone_dialing)) {
                getChildFragmentManager().beginTransaction().add(new ToneDialingDialogFragment(peerId), "TONE_DIALING").commit();
            } else if (menuItemId == getResources().getInteger(R.integer.menu_pin_peer)
                    || menuItemId == getResources().getInteger(R.integer.menu_unpin_peer)) {
                VCEngine.getManagers().getAppLogic().getJniManager().QueryPin(peerId, menuItemId == getResources().getInteger(R.integer.menu_pin_peer));
            } else {
                for (int i = 0; i < commandItems.length; i++) {
                    if (menuItemId == getResources().getInteger(commandItems[i])) {
                        JniCommandManager.GetInstance().SendCommand(peerId, commands[i]);
                    }
                }
            }
        }
    }
}
