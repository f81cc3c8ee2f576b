/*
 * Holds an icon URL with a bitmap and a modification time kept in atomic holders, so each get and
 * set is one atomic step. The time starts at 0 and the bitmap at null until set.
 */
package com.vc.data;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class WebIcon {
    public final String url;
    private final AtomicLong modifedDate = new AtomicLong();

    private final AtomicReference<Bitmap> bitmap = new AtomicReference<Bitmap>();

    public WebIcon(String url) {
        this.url = url;
    }

    /**
     * Returns the first icon in the list, or null for a null or empty list; size plays no part.
     */
    public static WebIcon getAppropriateIcon(ArrayList<WebIcon> iconList) {
        if (iconList == null || iconList.size() == 0) {
            return null;
        }

        return iconList.get(0);
    }

    public long getModifedDate() {
        return modifedDate.get();
    }

    public void setModifedDate(long date) {
        this.modifedDate.set(date);
    }

    public Bitmap getBitmap() {
        return bitmap.get();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap.set(bitmap);
    }

    public void load() {

    }

    @Override
    public String toString() {
        return "WebIcon [url=" + url + ", bitmap=" + bitmap + "]";
    }

}
