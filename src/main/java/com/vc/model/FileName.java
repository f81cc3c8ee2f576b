package com.vc.model;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.vc.utils.convertvalues.DateTimeHelper;

/**
 * Names for files the app stores: images and videos get a new name from the current time, other
 * files keep theirs. The extension comes from the old name, or else from the MIME type.
 */
public class FileName {

    private static final String IMAGE_PREFIX = "IMG_";
    private static final String VIDEO_PREFIX = "VID_";

    public static String createForImage(String name, String mimeType) {
        return IMAGE_PREFIX + DateTimeHelper.getCurrentFileFormatDate() + extension(name, mimeType);
    }

    public static String createForVideo(String name, String mimeType) {
        return VIDEO_PREFIX + DateTimeHelper.getCurrentFileFormatDate() + extension(name, mimeType);
    }

    public static String createForFile(String name, String mimeType) {
        if (name.lastIndexOf('.') > 0) {
            return name;
        }
        return name + extension(name, mimeType);
    }

    /**
     * ".ext" of the name, else the extension of the MIME type, else empty.
     */
    private static String extension(String name, String mimeType) {
        int dot = name.lastIndexOf('.');
        if (dot > 0 && dot < name.length() - 1) {
            return name.substring(dot);
        }
        String ext = TextUtils.isEmpty(mimeType) ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return ext != null ? "." + ext : "";
    }
}
