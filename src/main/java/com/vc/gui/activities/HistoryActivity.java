/*
 * Responds to contact actions: calls start with the saved call type, chats open in the chat
 * activity and profiles open in the user profile screen. The call-history action does nothing.
 */
package com.vc.gui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.vc.data.chat.ChatPage;
import com.vc.data.enums.CallTypePolicy;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.intent.CustomIntent;
import com.vc.interfaces.observer.IContactActionListener;
import com.vc.model.ActivitySwitcher;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;

public class HistoryActivity extends TCBaseActivity implements IContactActionListener {
    @Override
    protected void onCreateImpl(final Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public void makeCall(final String peerId) {
        // A missing preference means video; the call is audio only when the saved value equals
        // AUDIO's string.
        final String callType = VCEngine.getManagers().getData().getPreferenceHolder().getPreferredCallType() ==
                null ? CallTypePolicy.VIDEO.toString() :
                VCEngine.getManagers().getData().getPreferenceHolder().getPreferredCallType();

        final boolean isAudioCall = callType.equals(CallTypePolicy.AUDIO.toString());
        ContactActions.makeCall(this, peerId, isAudioCall, false);
    }

    @Override
    public void showChat(final String peerId, final String chatId) {
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK;
        // REORDER_TO_FRONT brings an open chat screen forward instead of stacking another.
        final Intent chatIntent = new Intent(VCEngine.appInfo().getAppCtx(),
                VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CHAT));
        chatIntent.setFlags(chatIntent.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        final ChatPage chatPage = new ChatPage(peerId, chatId);
        // The peer and chat ids travel together as one ChatPage under the key CHAT.
        chatIntent.putExtra("CHAT", chatPage);
        VCEngine.appInfo().getAppCtx().startActivity(chatIntent);
    }

    @Override
    public void showCallHistory(final String peerId) {

    }

    @Override
    public void showProfile(final String peerId) {
        AppLogger.i("MainMenu", "Show profile " + peerId);

        final Intent intent = new Intent(this,
                VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.USER_PROFILE));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(CustomIntent.EXTRA_PEER_ID, peerId);
        // A profile opened from here is passed false for EXTRA_SET_AVATAR.
        intent.putExtra(CustomIntent.EXTRA_SET_AVATAR, false);
        startActivity(intent);
    }
}
