package com.vc.data.chat.Files;

/**
 * Told when the download of the file with the given id has ended, with what is now held locally.
 */
public interface DownloadTaskListener {
    void onTaskFinished(String id, LocalFileWrapper localFileWrapper);
}
