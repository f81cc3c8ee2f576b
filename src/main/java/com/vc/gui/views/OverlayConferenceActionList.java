/*
 * A plain FrameLayout subclass that adds no behaviour of its own. Its four constructors only
 * forward their arguments to the matching FrameLayout constructors. This lets it be created from
 * code or inflated from XML, with or without a default style attribute or style resource.
 */
package com.vc.gui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class OverlayConferenceActionList extends FrameLayout {

    public OverlayConferenceActionList(@NonNull Context context) {
        super(context);
    }

    public OverlayConferenceActionList(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayConferenceActionList(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OverlayConferenceActionList(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
