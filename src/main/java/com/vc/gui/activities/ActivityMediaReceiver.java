package com.vc.gui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.vc.data.MediaForShareHolder;
import com.vc.data.chat.Files.MediaContentObserver;
import com.vc.data.chat.Files.TCFileEntry;
import com.vc.model.ActivitySwitcher;
import com.vc.model.VCEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes what another app shares (SEND, SEND_MULTIPLE): its files are copied into local entries
 * and kept with the intent in MediaForShareHolder, and the chat list opens, where the chat the
 * user picks asks to send them. Shared plain text goes into that chat's message field.
 */
public class ActivityMediaReceiver extends TCBaseActivity 
{
	private static final String TAG = "ActivityMediaReceiver";
	
	@Override
    protected void onCreateImpl(Bundle savedInstanceState) 
	{
        super.onCreateImpl(savedInstanceState);
        Intent intent = getIntent();
        MediaForShareHolder holder = MediaForShareHolder.getInstance();
        holder.clear();
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                holder.setTcFileEntry(MediaContentObserver.getInstance().getTCFileEntryFromUri(uri));
            }
            if (holder.getTcFileEntry() != null
                    || "text/plain".equals(intent.getType()) && intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
                holder.setIntent(intent);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            List<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            List<TCFileEntry> entries = new ArrayList<>();
            if (uris != null) {
                for (Uri uri : uris) {
                    TCFileEntry entry = MediaContentObserver.getInstance().getTCFileEntryFromUri(uri);
                    if (entry != null) {
                        entries.add(entry);
                    }
                }
            }
            if (!entries.isEmpty()) {
                holder.setTcFileEntries(entries);
                holder.setIntent(intent);
            }
        }
        if (holder.hasDataToShare()) {
            startActivity(new Intent(this, VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.ADDRESS_BOOK)));
        }
        finish();
	}
}
