/*
 * Immutable event carrying the loaded recent file entries as the ArrayList handed to the
 * constructor.
 */
package com.vc.intent;

import com.vc.data.chat.Files.TCFileEntry;

import java.util.ArrayList;

/**
 * The recent files were loaded.
 */
public class EventOnFileEntriesLoaded {
    public final ArrayList<TCFileEntry> tcFileEntries;

    public EventOnFileEntriesLoaded(ArrayList<TCFileEntry> tcFileEntries) {
        this.tcFileEntries = tcFileEntries;
    }
}
