/*
 * Contract for per-chat-item holders that manage a file's transfer and bind views to its state.
 */
package com.vc.data.chat.Files;

import java.io.File;

public interface IFileHolder {
    void attachViews(IFileView fileView, IProcessView processView);
    void detachViews();
    void onClick();
    File getFile();
    IFileView.FileState getFileState();

}
