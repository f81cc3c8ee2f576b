/*
 * Classifies files by extension into coarse types and looks up full MIME types through Android's
 * MimeTypeMap. Extensions are compared upper-cased, so matching ignores case.
 */
package com.vc.data.chat.Files;

import android.webkit.MimeTypeMap;

public class FileType {
    public enum Type{ Video,Documents,Photo,Audio,OTHER }

    public static String getExtension(String fileName){
        // Returns the text after the last dot, upper-cased: "clip.final.mp4" gives "MP4", and a
        // name without a dot gives "".
        if(fileName.contains("."))
            return fileName.substring(fileName.lastIndexOf(".") + 1).toUpperCase();
        else
            return "";
    }

    public static Type determineTypeByExtension(String fileExtension){
        if(!fileExtension.isEmpty()) {
            switch (fileExtension.toUpperCase()) {
                case "JPG":
                case "MPG":
                case "GIF":
                case "JPEG":
                case "WEBP":
                case "PNG":
                case "BMP":
                    return Type.Photo;
                case "3GP":
                case "MP4":
                case "MKV":
                case "WEBM":
                    return Type.Video;
                case "MP3":
                case "AAC":
                case "AMR":
                    return Type.Audio;
                case "TXT":
                case "DOC":
                case "XLS":
                case "XLSM":
                case "XLSX":
                    return Type.Documents;
            }
        }
        // An empty or unlisted extension falls through to OTHER.
        return Type.OTHER;
    }

    public static String getFullMimeType(String fileName){
        // The extension comes back upper-cased, so it is lowered again before the MimeTypeMap
        // lookup; an unknown extension yields "" instead of null.
        String extension = getExtension(fileName).toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType == null ? "" : mimeType;
    }

}
