/*
 * Holds the limits and checks that decide whether an image can be sent unchanged: accepted mime
 * types, a 1280 px side limit, a 300000-byte size limit and an aspect ratio limit of 20.
 */
package com.vc.gui.logic.view;

public class ImageContract {

    public static final int MAX_IMAGE_SIDE_PX = 1280;
    public static final int GEO_PREVIEW_SIDE_PX = 300;
    public static final int MAX_COMPRESSED_FILE_SIZE = 300000;
    public static final int ASPECT_RATIO_LIMIT = 20;

    private static final String MIME_JPG = "image/jpg";
    private static final String MIME_JPEG = "image/jpeg";
    private static final String MIME_WEBP = "image/webp";

    public static boolean validMime(String mime) {
        // The mime must be non-null. Matching is exact and case-sensitive, so "image/JPEG" and
        // "image/png" both fail.
        return mime.equals(MIME_JPEG) || mime.equals(MIME_JPG) || mime.equals(MIME_WEBP);
    }

    public static boolean sidesExceedLimit(int width, int height) {
        return width > MAX_IMAGE_SIDE_PX || height > MAX_IMAGE_SIDE_PX;
    }

    public static boolean sizeExceedLimit(long byteCount) {
        // The byte count is compared directly, without scaling.
        return byteCount > MAX_COMPRESSED_FILE_SIZE;
    }

    public static boolean aspectRatioExceedsLimit(int width, int height) {
        if (width > 0 && height > 0) {
            if (width > height) {
                // Integer division truncates, so 2099x100 gives 20, which is not over the limit,
                // while 2100x100 gives 21. A side of zero or less always counts as over the limit.
                return (width / height) > ASPECT_RATIO_LIMIT;
            } else {
                return (height / width) > ASPECT_RATIO_LIMIT;
            }
        } else {
            return true;
        }
    }
}
