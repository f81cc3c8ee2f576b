package com.vc.interfaces;

import com.vc.data.enums.FileTransferState;

/**
 * Told when the task with the given id ends, with its transfer state at that moment.
 */
public interface FinishListener {
    void onFinish(String id, FileTransferState state);
}
