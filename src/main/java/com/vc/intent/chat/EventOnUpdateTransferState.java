package com.vc.intent.chat;

import com.vc.jnilib.FileTransferJni;

/**
 * The transfer state of a file changed; progress is in percent.
 */
public class EventOnUpdateTransferState {
    public final String uniqueId;
    public final FileTransferJni.TorrentStatus status;
    public final int progress;

    public EventOnUpdateTransferState(String uniqueId, FileTransferJni.TorrentStatus status, int progress) {
        this.uniqueId = uniqueId;
        this.status = status;
        this.progress = progress;
    }
}
