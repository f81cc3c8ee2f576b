package com.vc.data;

import java.io.File;

/**
 * An image file ready to send, with its size in pixels.
 */
public class ImageData {
    public final File file;
    public final int width;
    public final int height;

    public ImageData(File file, int width, int height) {
        this.file = file;
        this.width = width;
        this.height = height;
    }
}
