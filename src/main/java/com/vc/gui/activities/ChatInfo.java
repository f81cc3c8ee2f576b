/*
 * Shows one chat's details: the chat id is read from the launching intent, its title goes into a
 * text view, and each participant id is turned into a display name for a simple list. Both
 * creation and a later new intent go through show, so the screen always reflects the latest
 * intent.
 */
package com.vc.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vc.intent.CustomIntent;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.utils.LibUtils;
import com.vc.utils.log.TraceHelper;
import com.vc.videochat.R;

import java.util.ArrayList;

/**
 * The chat named by CustomIntent.EXTRA_CHAT_ID: its title and the names of its participants.
 */
public class ChatInfo extends TCBaseActivity {

    @Override
    protected void onCreateImpl(final Bundle savedInstanceState) {
        TraceHelper.traceActivityLifeCycle();
        setContentView(R.layout.activity_chat_info);
        show(getIntent());
    }

    /** Brought to front for another chat, it shows that one. */
    @Override
    protected void onNewIntentImpl(Intent intent) {
        // Replacing the stored intent keeps getIntent in step with the chat now shown, for any
        // later code that reads it.
        setIntent(intent);
        show(intent);
    }

    private void show(Intent intent) {
        String chatId = intent.getStringExtra(CustomIntent.EXTRA_CHAT_ID);
        ((TextView) findViewById(R.id.chat_info_title)).setText(ChatManagerHelper.getGroupChatTitle(chatId));
        ArrayList<String> names = new ArrayList<>();
        for (String peerId : ChatManagerHelper.getParticipants(chatId)) {
            names.add(LibUtils.getInstance().getDisplayName(peerId));
        }
        ((ListView) findViewById(R.id.chat_info_participants)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

}
