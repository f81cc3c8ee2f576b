package com.vc.data.chat.Files;

/**
 * A view that shows a chat file; it is told whenever the local copy changes.
 */
public interface IFileView {

    /**
     * What is held locally: nothing, a preview of the file, or the file itself.
     */
    enum FileState {
        None, Preview, Origin
    }

    void onFileUpdate(LocalFileWrapper localFileWrapper);
}
