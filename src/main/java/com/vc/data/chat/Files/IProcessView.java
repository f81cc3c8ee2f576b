/*
 * Callbacks through which holders push transfer state, progress and total to a view; the two int
 * fields are interface constants fixed at 0.
 */
package com.vc.data.chat.Files;

import com.vc.data.enums.FileTransferState;

public interface IProcessView {
    int total = 0;
    int process = 0;
    void onProcessStateChange(FileTransferState state);
    void onProcessChanged(int process);
    void onTotalSizeChange(int total);


}
