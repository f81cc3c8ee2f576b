/*
 * Extends a file entry with media details. The constructor's orientation argument doubles as the
 * duration for non-photos, and whichever of the two fields is unused is set to -1.
 */
package com.vc.data.chat.Files;

import android.net.Uri;

import androidx.annotation.NonNull;

public class TCMediaEntry extends TCFileEntry {
    public final boolean isPhoto;
    public final int orientation;
    public final int duration;
    public final int width;
    public final int height;


    public TCMediaEntry(boolean isPhoto, Uri uri, int id, int bucketId, String bucketName, String name, String path, long date, long size, String mime, int orientation, int width, int height) {
        super(uri, id, bucketId, bucketName, name, path, date,size, mime);
        this.isPhoto = isPhoto;
        // A photo passed 90 gets orientation 90 and duration -1, while a non-photo passed 5000
        // gets duration 5000 and orientation -1.
        if (isPhoto) {
            this.orientation = orientation;
            duration = -1;
        } else {
            this.orientation = -1;
            duration = orientation;
        }
        this.width = width;
        this.height = height;
    }

    @NonNull
    @Override
    public String toString() {
        // Neither this class nor TCFileEntry overrides toString, so this returns Object's
        // class-name-and-hash form.
        return super.toString();
    }
}
