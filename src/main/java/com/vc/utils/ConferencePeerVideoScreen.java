/*
 * Wraps one conference participant's video view, keeps its peer id and content image, and tests
 * whether a touch point lies inside the view's current bounds.
 */
package com.vc.utils;

import android.view.View;
import android.widget.ImageView;

import com.vc.data.contacts.PeerConference;
import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.videochat.R;

public class ConferencePeerVideoScreen {
    public final ImageView contentImage;
    private final View view;
    private final String peerId;
    private PeerConference peerConference;
    private final int defH = 0, defW = 0;
    private final int PADDING_VIDEO_WINDOWS = 24;
    private final int paddingPx;

    /**
     * The peer id is copied once from peerConference, and the padding is converted from 24 dp to
     * pixels once.
     */
    public ConferencePeerVideoScreen(PeerConference peerConference, View view, int width) {
        this.peerConference = peerConference;
        this.paddingPx = MeasurementsHelper.dpToPx(PADDING_VIDEO_WINDOWS);
        this.view = view;
        this.peerId = peerConference.getPeerId();
        this.contentImage = (ImageView) this.view.findViewById(R.id.content_image);
    }

    public View getView() {
        return view;
    }

    public String getPeerId() {
        return peerId;
    }

    /**
     * Uses the view's translated position from getX and getY and half-open ranges. A point on the
     * left or top edge counts, one on the right or bottom edge does not. For a view at x 100 with
     * width 50, x 150 is outside.
     */
    public boolean isPointBelong(float x, float y) {
        boolean res = false;
        if (x >= this.view.getX() && x < this.view.getX() + this.view.getWidth() &&
                y >= this.view.getY() && y < this.view.getY() + this.view.getHeight()) {
            res = true;
        }
        return res;
    }
}
