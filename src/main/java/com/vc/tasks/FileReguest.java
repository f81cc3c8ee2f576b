/*
 * Maps a download task type to the query string appended to a file URL; both video types and any
 * other value get an empty string. The string is fixed at construction and read through get or
 * directly within the package.
 */
package com.vc.tasks;

public class FileReguest
{
    public static final String FILE_DOWNLOAD_STR = "?mode=download";
    public static final String IMAGE_DOWNLOAD_PREV_STR = "?mode=preview";
    public static final String IMAGE_DOWNLOAD_ORIGIN_STR = "?mode=original";
    final String requestStr;

    public enum TaskType {IM_PREVIEW, IM_ORIGIN, FILE, V_PREVIEW, V_ORIGIN}

    public FileReguest(TaskType task)
    {
        switch (task)
        {
            case IM_PREVIEW: requestStr = IMAGE_DOWNLOAD_PREV_STR; break;
            case IM_ORIGIN: requestStr = IMAGE_DOWNLOAD_ORIGIN_STR; break;
            case FILE: requestStr = FILE_DOWNLOAD_STR; break;
            case V_PREVIEW: requestStr = ""; break;
            case V_ORIGIN: requestStr = ""; break;
            default: requestStr = ""; break;

        }
    }

    public String get()
    {
        return requestStr;
    }

}
