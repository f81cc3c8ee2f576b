/*
 * Holds one bucket's file entries in a list ordered newest first by date, plus a SparseArray from
 * entry id to entry for duplicate checks and lookups. Each add and remove updates both containers.
 * clone() copies both containers but shares the entry objects.
 */
package com.vc.data.chat.Files;

import android.util.SparseArray;

import java.util.ArrayList;

public class TCFolderEntry {
    private final String TAG = "TCFolderEntry";
    public final int bucketId;
    public final String bucketName;

    public ArrayList<TCFileEntry> entries;
    public SparseArray<TCFileEntry> entryWithIds;

    public TCFolderEntry(int bucketId, String bucketName) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        entries = new ArrayList<>();
        entryWithIds = new SparseArray<>();
    }

    public void addMediaEntry(TCFileEntry entry) {
        // An entry whose id is already present is skipped; any other entry is appended to the end
        // regardless of its date.
        if (!entryExist(entry.id)) {
            entries.add(entry);
            entryWithIds.append(entry.id, entry);
        }
    }

    public boolean addMediaEntryByDate(TCFileEntry entry) {
        if (entryExist(entry.id))
            return false;

        // Example with dates [30,20,10]: 40 goes to the head. 15 fails at i=0, matches at i=1
        // because 20>=15>=10, and is inserted at index 2. 5 matches nothing and is appended when i
        // reaches the last index. A duplicate id returns false before any of this.
        if (entries.isEmpty() || entry.date > entries.get(0).date) {
            addMediaByIndex(0, entry);
            return true;
        }

        for (int i = 0; i < entries.size(); i++) {
            if (i == entries.size() - 1) {
                addMediaEntry(entry);
                return true;
            }

            if (entries.get(i).date >= entry.date && entry.date >= entries.get(i + 1).date) {
                addMediaByIndex(i + 1, entry);
                return true;
            }
        }

        return true;
    }

    public void addMediaByIndex(int idx, TCFileEntry entry) {
        // Unlike addMediaEntry, this does not check for an existing id.
        if (entries.isEmpty())
            entries.add(entry);
        else
            entries.add(idx, entry);

        entryWithIds.append(entry.id, entry);
    }

    public TCFolderEntry clone() {
        TCFolderEntry clone = new TCFolderEntry(bucketId, bucketName);
        clone.entries.addAll(entries);
        clone.entryWithIds = entryWithIds.clone();
        return clone;
    }

    public void sort() {
        // Sorts a copy and refills the same list object, so code holding the entries reference
        // sees the new order; the comparator puts larger dates first.
        ArrayList<TCFileEntry> entriesCopy = new ArrayList<>(entries);

        entriesCopy.sort((o1, o2) -> {
            if (o1.date < o2.date) {
                return +1;
            } else if (o1.date > o2.date)
                return -1;
            return 0;
        });
        entries.clear();
        entries.addAll(entriesCopy);
    }

    public boolean entryExist(int id) {
        return entryWithIds.get(id) != null;
    }

    public void removeEntryById(int entryId) {
        if (!entryExist(entryId))
            return;

        TCFileEntry tcFileEntry = entryWithIds.get(entryId);
        if (tcFileEntry != null) {
            entries.remove(tcFileEntry);
            entryWithIds.remove(entryId);
        }
    }

}
