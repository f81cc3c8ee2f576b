package com.vc.intent;

import com.vc.utils.FileManager;

/**
 * Saving a media file to a directory finished. The constructor without arguments reports a
 * failure.
 */
public class EventMediaUploadFinished {
    public final String fileName;
    public final boolean success;
    public final FileManager.DIRECTORY directory;

    public EventMediaUploadFinished() {
        this(null, false, null);
    }

    public EventMediaUploadFinished(String fileName, boolean success, FileManager.DIRECTORY directory) {
        this.fileName = fileName;
        this.success = success;
        this.directory = directory;
    }
}
