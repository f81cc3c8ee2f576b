package com.vc.model;

/**
 * Receives a thumbnail made by ThumbnailsStorage.
 */
public interface ThumbResultCallback {
    void onResult(ThumbnailsStorage.Result result);
}
