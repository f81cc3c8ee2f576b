/*
 * Carries a file preview image as raw bytes together with its width, height and MIME type; the
 * byte array is stored as passed, not copied.
 */
package com.vc.jnilib.data;

public class FilePreviewJni {

    public FilePreviewJni(byte[] image, int width, int height, String mime_type) {
        this.image = image;
        this.width = width;
        this.height = height;
        this.mime_type = mime_type;
    }

    public String GetMimeType() {
        return mime_type;
    }

    public final int width;
    public final int height;
    public final byte[] image;
    public final String mime_type;
};
