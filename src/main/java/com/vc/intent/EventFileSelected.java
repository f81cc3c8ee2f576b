package com.vc.intent;

import com.vc.data.chat.Files.TCFileEntry;

/**
 * A file was selected for sending.
 */
public class EventFileSelected {
    public final TCFileEntry tcFileEntry;

    public EventFileSelected(TCFileEntry tcFileEntry) {
        this.tcFileEntry = tcFileEntry;
    }
}
