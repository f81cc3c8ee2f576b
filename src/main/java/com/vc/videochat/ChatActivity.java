package com.vc.videochat;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.vc.data.chat.ChatPage;
import com.vc.gui.activities.Chat;
import com.vc.gui.fragments.ChatFragment;

/**
 * The chat screen: a ChatFragment with the page the intent carries under "CHAT".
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

    /**
     * A chat opened while this screen is kept (REORDER_TO_FRONT) replaces the one shown.
     */
    @Override
    protected void onNewIntentImpl(Intent intent) {
        setIntent(intent);
        if (intent.hasExtra("CHAT")) {
            showChat(intent);
        }
    }

    private void showChat(Intent intent) {
        ChatPage page = intent.getParcelableExtra("CHAT");
        mChatFragment = ChatFragment.newInstance();
        mChatFragment.setChatPage(page);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mChatFragment).commitNow();
    }
}
