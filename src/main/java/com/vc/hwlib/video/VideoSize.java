package com.vc.hwlib.video;

/**
 * Width (X) and height (Y) of a video frame.
 */
public class VideoSize {
    public int X;
    public int Y;

    public VideoSize() {
    }

    public VideoSize(int x, int y) {
        X = x;
        Y = y;
    }
}
