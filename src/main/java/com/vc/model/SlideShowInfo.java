/*
 * Immutable value holding a slide show's url, the peer id and the current slide index, all set
 * once in the constructor and only read afterwards.
 */
package com.vc.model;

public class SlideShowInfo {
    private final String url;
    private final String peerId;
    private final int curSlide;

    public SlideShowInfo(String url, String peerId, int curSlide) {
        this.url = url;
        this.peerId = peerId;
        this.curSlide = curSlide;
    }

    public String getUrl() {
        return url;
    }

    public String getPeerId() {
        return peerId;
    }

    public int getCurSlide() {
        return curSlide;
    }
}
