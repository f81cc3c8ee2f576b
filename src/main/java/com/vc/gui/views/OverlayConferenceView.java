/*
 * A FrameLayout that exposes conference-screen hooks: showing or hiding an actions list,
 * screen-capture switches, switching between preview and interlocutor video, interlocutor count
 * updates and pause. Every hook has an empty body here, so each call returns without changing the
 * view. The constructors forward to FrameLayout so it can be inflated from XML.
 */
package com.vc.gui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class OverlayConferenceView extends FrameLayout {

    public OverlayConferenceView(@NonNull Context context) {
        super(context);
    }

    public OverlayConferenceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayConferenceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OverlayConferenceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void showConferenceActionsList() {

    }

    public void hideConferenceActionsList() {

    }

    public void onScreenCaptureSwitched(boolean isOn) {

    }

    public void onSwitchToPreview() {

    }

    public void onSwitchToInterlocutorVideo() {

    }

    /**
     * The count is accepted but neither stored nor shown.
     */
    public void interlocutorCountUpdated(int count) {

    }

    public void onPause() {

    }
}
