/*
 * Pairs a local file with its display state, starting as None with no file.
 */
package com.vc.data.chat.Files;

import java.io.File;

public class LocalFileWrapper{
    private IFileView.FileState fileState = IFileView.FileState.None;
    private File file = null;

    public IFileView.FileState getFileState(){
        return fileState;
    }

    public void setFileState(IFileView.FileState fileState) {
        this.fileState = fileState;
    }

    public File getFile() {
        return file;
    }

    /**
     * A null argument resets the state to None and leaves any held file in place; a non-null file
     * is stored without changing the state.
     */
    public void setFile(File file) {
        if(file==null)
            fileState = IFileView.FileState.None;
        else
            this.file = file;
    }
}
