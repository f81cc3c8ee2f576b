/*
 * Lazily created shared holder that passes a pending share, made of an intent plus one file entry
 * or a list of them, from the code that sets it to the code that consumes it.
 */
package com.vc.data;

import android.content.Intent;

import com.vc.data.chat.Files.TCFileEntry;

import java.util.List;

public class MediaForShareHolder {
    private Intent intent;
    private TCFileEntry tcFileEntry;
    private List<TCFileEntry> tcFileEntries;
    private static MediaForShareHolder holder;

    public static MediaForShareHolder getInstance() {
        if (holder == null) {
            holder = new MediaForShareHolder();
        }
        return holder;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public TCFileEntry getTcFileEntry() {
        return tcFileEntry;
    }

    public void setTcFileEntry(TCFileEntry tcFileEntry) {
        this.tcFileEntry = tcFileEntry;
    }

    public List<TCFileEntry> getTcFileEntries() {
        return tcFileEntries;
    }

    public void setTcFileEntries(List<TCFileEntry> tcFileEntries) {
        this.tcFileEntries = tcFileEntries;
    }

    /**
     * Only the intent counts, so file entries set without an intent report nothing to share.
     */
    public boolean hasDataToShare() {
        return intent != null;
    }

    /**
     * Resets all three fields so a finished share is not offered again.
     */
    public void clear() {
        this.intent = null;
        this.tcFileEntry = null;
        this.tcFileEntries = null;
    }
}
