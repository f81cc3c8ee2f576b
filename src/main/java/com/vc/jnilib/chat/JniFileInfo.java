/*
 * Extra message info describing an attached file and its download state. Each of the three
 * constructors fills every field, either with defaults or with given values.
 */
package com.vc.jnilib.chat;

import com.vc.jnilib.data.ChatV2MessageJni;

public class JniFileInfo extends JniExtInfo {
    public String formatAndSize;
    public String magnetLink;
    public String url;
    public String name;
    public String hash;
    public String mime;
    public String fileTransferId;

    public byte[] data;
    public long size;
    public int width;
    public int height;
    public int progressDownload = 0;

    public JniFileInfo(String threadId, String fileName, String mime) {
        this.formatAndSize = "";
        this.magnetLink = "";
        // The url is built as threadId + "/" + fileName, so "t1" and "a.png" give "t1/a.png". A
        // null threadId, fileName or mime throws.
        this.url = threadId.concat("/").concat(fileName);
        this.name = fileName;
        this.hash = "";
        this.mime = mime.toUpperCase();
        this.fileTransferId = "";
        this.data  = new byte[0];
        this.size = 0;
        this.width = 0;
        this.height = 0;
        this.progressDownload = 0;
    }
    /**
     * Only magnet, url, file name and size are copied from fileParams. Strings default to "", data
     * to an empty array, and dimensions and progress to 0.
     */
    public JniFileInfo(ChatV2MessageJni.FileParams fileParams){
        this.formatAndSize = "";
        this.magnetLink = fileParams.magnet;
        this.url = fileParams.url;
        this.name = fileParams.fileName;
        this.hash = "";
        this.mime = "";
        this.fileTransferId = "";
        this.data  = new byte[0];
        this.size = fileParams.size;
        this.width = 0;
        this.height = 0;
        this.progressDownload = 0;
    }

    /**
     * Sets every field exactly as given, without the upper-casing or defaults that the other
     * constructors apply.
     */
    private JniFileInfo(String formatAndSize, String magnetLink, String url, String name,
                        String hash, String mime, String fileTransferId, byte[] data, long size, int width, int height, int progress) {
        this.formatAndSize = formatAndSize;
        this.magnetLink = magnetLink;
        this.url = url;
        this.name = name;
        this.hash = hash;
        this.mime = mime;
        this.fileTransferId = fileTransferId;
        this.data = data;
        this.size = size;
        this.width = width;
        this.height = height;
        this.progressDownload = progress;
    }
}
