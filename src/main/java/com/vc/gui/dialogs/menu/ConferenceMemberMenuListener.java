/*
 * Maps a clicked menu item id to an action on one conference member. Most items send a
 * JniCommandManager command for that peer, pin and unpin go through the engine's JNI manager, and
 * the details, tone dialing and message items open a screen. The activity supplies both the
 * resources whose integer values identify the items and the context for starting screens or adding
 * a fragment. Every click first posts EventDismissDialog, and an id that matches no item does
 * nothing further.
 */
package com.vc.gui.dialogs.menu;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.vc.data.chat.ChatPage;
import com.vc.gui.dialogs.ToneDialingDialogFragment;
import com.vc.intent.CustomIntent;
import com.vc.intent.EventDismissDialog;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.jnilib.command.JniCommandManager;
import com.vc.model.ActivitySwitcher;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

/**
 * Carries out an item of a conference member's menu (MenuDialogConfigurationBuilder
 * buildConferenceContactDialog) for that member: the call screen's and the members list's.
 */
public class ConferenceMemberMenuListener extends SimpleMenuDialogListener {

    /**
     * Used to resolve the menu item integers, to start screens and to reach the fragment manager.
     */
    private final FragmentActivity activity;
    /**
     * The member that every action is aimed at.
     */
    private final String peerId;

    public ConferenceMemberMenuListener(FragmentActivity activity, String peerId) {
        this.activity = activity;
        this.peerId = peerId;
    }

    @Override
    public void onMenuItemClick(int menuItemId) {
        // Posted before the action, so the menu closes whatever item was chosen, including unknown
        // ones.
        EventBus.getDefault().post(new EventDismissDialog());
        // Item ids are resource integers, re-read and compared in this order, and the first match
        // wins.
        if (menuItemId == activity.getResources().getInteger(R.integer.menu_pin_peer)) {
            // true pins the member; the next branch passes false to unpin.
            VCEngine.getManagers().getAppLogic().getJniManager().QueryPin(peerId, true);
        } else if (menuItemId == activity.getResources().getInteger(R.integer.menu_unpin_peer)) {
            VCEngine.getManagers().getAppLogic().getJniManager().QueryPin(peerId, false);
        } else if (menuItemId == activity.getResources().getInteger(R.integer.menu_remove_from_podium)) {
            JniCommandManager.GetInstance().SendCommand(peerId,JniCommandManager.Command.REMOVE_FROM_PODIUM );
        } else if (menuItemId == activity.getResources().getInteger(R.integer.menu_add_to_podium)) {
            JniCommandManager.GetInstance().SendCommand(peerId, JniCommandManager.Command.INVITE_TO_PODIUM);
        } else if (menuItemId == activity.getResources().getInteger(R.integer.menu_appoint_as_moderator)) {
            JniCommandManager.GetInstance().SendCommand(peerId,JniCommandManager.Command.APPOINT_AS_MODERATOR);
        } else if (menuItemId == activity.getResources().getInteger(R.integer.menu_remove_from_moderators)) {
            JniCommandManager.GetInstance().SendCommand(peerId,JniCommandManager.Command.REMOVE_FROM_MODERATORS);
        } else if (menuItemId == activity.getResources().getInteger(R.integer.menu_mute_microphone)) {
            JniCommandManager.GetInstance().SendCommand(peerId,JniCommandManager.Command.MUTE_MICROPHONE);
        } else if (menuItemId == activity.getResources().getInteger(R.integer.menu_unmute_microphone)) {
            JniCommandManager.GetInstance().SendCommand(peerId,JniCommandManager.Command.UNMUTE_MICROPHONE);
        } else if (menuItemId == activity.getResources().getInteger(R.integer.menu_receive_participants_video)) {
            JniCommandManager.GetInstance().SendCommand(peerId,JniCommandManager.Command.RECEIVE_PARTICIPANT_VIDEO);
        } else if (menuItemId == activity.getResources().getInteger(R.integer.menu_dont_receive_participants_video)) {
            JniCommandManager.GetInstance().SendCommand(peerId,JniCommandManager.Command.DONT_RECEIVE_PARTICIPANT_VIDEO);
        } else if (menuItemId == activity.getResources().getInteger(R.integer.menu_enable_camera)) {
            JniCommandManager.GetInstance().SendCommand(peerId,JniCommandManager.Command.ENABLE_CAMERA);
        } else if (menuItemId == activity.getResources().getInteger(R.integer.menu_disable_camera)) {
            JniCommandManager.GetInstance().SendCommand(peerId,JniCommandManager.Command.DISABLE_CAMERA);
        } else if (menuItemId == activity.getResources().getInteger(R.integer.menu_dont_receive_participants_audio)) {
            JniCommandManager.GetInstance().SendCommand(peerId,JniCommandManager.Command.DONT_RECEIVE_PARTICIPANT_AUDIO);
        } else if (menuItemId == activity.getResources().getInteger(R.integer.menu_receive_participants_audio)) {
            JniCommandManager.GetInstance().SendCommand(peerId,JniCommandManager.Command.RECEIVE_PARTICIPANT_AUDIO);
        } else if (menuItemId == activity.getResources().getInteger(R.integer.menu_user_details)) {
            final Intent intent = new Intent(activity, VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.USER_PROFILE));
            // Reorder-to-front brings an existing profile screen forward instead of stacking a new
            // one. The peer id extra tells that screen which profile to show.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra(CustomIntent.EXTRA_PEER_ID, peerId);
            activity.startActivity(intent);
        } else if (menuItemId == activity.getResources().getInteger(R.integer.menu_disconnect_participant)) {
            JniCommandManager.GetInstance().SendCommand(peerId, JniCommandManager.Command.DISCONNECT_PARTICIPANT);
        }else if (menuItemId == activity.getResources().getInteger(R.integer.menu_tone_dialing)) {
            // Added as a dialog fragment under a fixed tag. commit is asynchronous, so the
            // fragment appears after this call returns.
            activity.getSupportFragmentManager().beginTransaction().add(new ToneDialingDialogFragment(peerId), "HANGUP_DIALOG_FRAGMENT").commit();
         }

        else if (menuItemId == activity.getResources().getInteger(R.integer.menu_send_message)) {
            // Pairs the peer id with a chat id. The chat screen receives the pair through the CHAT
            // extra.
            ChatPage mChatPage;
            // When the chat state equals 2, the P2P chat id is looked up for
            // the peer. Otherwise the peer id doubles as the chat id.
            if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT)
                mChatPage = new ChatPage(peerId, ChatManagerHelper.getP2PChatIdByPeer(peerId));
            else
                mChatPage = new ChatPage(peerId, peerId);

            Intent intent = new Intent(activity, VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CHAT));
            intent.putExtra("CHAT", mChatPage);
            // OR-ing with the existing flags keeps any flags already set instead of replacing
            // them.
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        }
    }
}
