/*
 * Carries the selfview rectangle, a moving flag and a mode. GetSize converts the rectangle into a
 * VideoSize.
 */
package com.vc.intent;

import android.graphics.Rect;

import com.vc.hwlib.video.VideoSize;

/// gets current selfview rectangle and state
public class EventSelfviewSize {
    /**
     * The empty Rect default is replaced by the constructor, so a null rect makes GetSize throw.
     */
    public Rect Rectangle = new Rect();
    public boolean Moving = false;
    public int SelfviewMode = 0;

    public EventSelfviewSize(Rect rect, boolean moving, int mode) {
        Rectangle = rect;
        Moving = moving;
        SelfviewMode = mode;
    }

    /**
     * A new VideoSize is built on every call. For example, Rect(10, 20, 110, 80) gives 100 by 60.
     */
    public VideoSize GetSize() {
        return new VideoSize(Rectangle.width(), Rectangle.height());
    }
}
