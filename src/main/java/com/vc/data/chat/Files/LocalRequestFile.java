package com.vc.data.chat.Files;

/**
 * Told what local copy of a requested file was found.
 */
public interface LocalRequestFile {
    void onRequestCompleted(LocalFileWrapper localFileWrapper);
}
