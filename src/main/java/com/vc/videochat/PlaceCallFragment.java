/*
 * Fills the two hooks VoiceCallFragment calls while building its view: the state text, and a
 * button bar where only hang-up is wired, to the Call activity.
 */
package com.vc.videochat;

import android.view.View;

/**
 * Outgoing call screen: the peer and a hang-up button.
 */
public class PlaceCallFragment extends VoiceCallFragment {

    @Override
    protected int getStateTextId() {
        // The audio-call label is used only when isAudioPolicy() holds.
        return isAudioPolicy() ? R.string.item_audio_call : R.string.msg_outgoing_call;
    }

    @Override
    protected void setupButtons(View root) {
        root.findViewById(R.id.call_buttons).setVisibility(View.VISIBLE);
        root.findViewById(R.id.call_btn_hangup).setOnClickListener(v -> activity.hangupClick());
    }
}
