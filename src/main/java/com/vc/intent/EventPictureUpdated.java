package com.vc.intent;

import android.graphics.Bitmap;

/**
 * Event about picture updated. Includes the associated peer ID and {@link Bitmap} picture.
 */

public class EventPictureUpdated {
    private String mPeerId;
    private Bitmap mBitmap;
    /**
     * The bitmap is held by reference, not copied. Later changes to it show through getBitmap.
     */
    public EventPictureUpdated(String peerId, Bitmap bitmap) {
        mPeerId = peerId;
        mBitmap = bitmap;
    }

    public String getPeerId() {
        return mPeerId;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
