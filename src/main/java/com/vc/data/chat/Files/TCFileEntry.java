/*
 * Plain record of one device file: content Uri, numeric id, bucket id and name, display name,
 * path, date, size and MIME type. TCFolderEntry keys its entries by id.
 */
package com.vc.data.chat.Files;

import android.net.Uri;

public class TCFileEntry {

    public final Uri uri;
    public final int id;
    public final int bucketId;
    public String bucketName;
    public final String name;
    public String path;
    public long date = 0;
    public long size = 0;
    public final String mime;

    public TCFileEntry(Uri uri, int id, int bucketId, String bucketName, String name, String path, long date, long size, String mime) {
        this.uri = uri;
        this.id = id;
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.name = name;
        this.path = path;
        this.date = date;
        this.size = size;
        this.mime = mime;
    }

}
