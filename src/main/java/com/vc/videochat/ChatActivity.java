package com.vc.videochat;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.vc.data.chat.ChatPage;
import com.vc.gui.activities.Chat;
import com.vc.gui.fragments.ChatFragment;
import com.vc.gui.fragments.ForwardMsgFragment;
import com.vc.intent.CustomIntent;
import com.vc.intent.EventShowChatFragment;
import com.vc.intent.EventShowForwardFragment;
import com.vc.jnilib.chat.ChatManagerHelper;

/**
 * The chat screen: a ChatFragment with the page the intent carries under "CHAT", or with the chat a
 * launcher shortcut (ShortcutHelper, ACTION_OPEN_CHAT) names by its extras. Forwarding shows the
 * list of chats over it; the chat picked there replaces the one shown.
 */
public class ChatActivity extends Chat {

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.container);
        setContentView(content);
        mChatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (mChatFragment == null) {
            showChat(getIntent());
        }
    }

    /** Chat unregisters from events when paused; here it registers again when shown. */
    @Override
    protected void onResumeImpl() {
        super.onResumeImpl();
        register(false);
    }

    /**
     * A chat opened while this screen is kept (REORDER_TO_FRONT, or a shortcut's SINGLE_TOP)
     * replaces the one shown.
     */
    @Override
    protected void onNewIntentImpl(Intent intent) {
        setIntent(intent);
        if (intent.hasExtra("CHAT") || CustomIntent.ACTION_OPEN_CHAT.equals(intent.getAction())) {
            showChat(intent);
        }
    }

    /** The messages held for forwarding go to the chat picked in this list. */
    public void onEventMainThread(EventShowForwardFragment event) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, ForwardMsgFragment.newInstance(false))
                .addToBackStack(null).commit();
    }

    public void onEventMainThread(EventShowChatFragment event) {
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showChat(event.chatPage);
    }

    private void showChat(Intent intent) {
        ChatPage page = intent.getParcelableExtra("CHAT");
        if (page == null) {
            String chatId = intent.getStringExtra(CustomIntent.EXTRA_CHAT_ID);
            page = intent.getBooleanExtra(CustomIntent.EXTRA_CHAT_IS_GROUP, false)
                    ? new ChatPage(chatId, intent.getStringExtra(CustomIntent.EXTRA_CHAT_TITLE), ChatManagerHelper.getParticipants(chatId))
                    : new ChatPage(intent.getStringExtra(CustomIntent.EXTRA_PEER_ID), chatId);
        }
        showChat(page);
    }

    private void showChat(ChatPage page) {
        mChatFragment = ChatFragment.newInstance();
        mChatFragment.setChatPage(page);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mChatFragment).commitNow();
    }
}
