/*
 * Extra message info for a location: coordinates, a place name and an encoded image with its size
 * and MIME type.
 */
package com.vc.jnilib.chat;

public class JniGeoInfo extends JniExtInfo {
    public long latitude = 0;
    public long longitude = 0;
    public String location;
    public byte[] data;
    public int width = 0;
    public int height = 0;
    public String mime;

    private JniGeoInfo(long latitude, long longitude, String location, byte[] data, int width, int height, String mime) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.location = location;
        this.data = data;
        this.width = width;
        this.height = height;
        this.mime = mime;
    }
}
