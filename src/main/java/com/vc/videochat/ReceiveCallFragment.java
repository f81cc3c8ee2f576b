/*
 * Fills the two hooks VoiceCallFragment calls while building its view. The state text comes from
 * the Call activity's audio flag. The button bar shows three extra actions, each handed to the
 * activity, and the shared hang-up button is relabelled as reject but still calls hangupClick.
 */
package com.vc.videochat;

import android.view.View;
import android.widget.Button;

/**
 * Incoming call screen: accept, accept without video, reject with a chat message, and reject.
 */
public class ReceiveCallFragment extends VoiceCallFragment {

    @Override
    protected int getStateTextId() {
        return activity.getIsAudioCall() ? R.string.incoming_audio_call : R.string.incoming_video_call;
    }

    @Override
    protected void setupButtons(View root) {
        root.findViewById(R.id.call_buttons).setVisibility(View.VISIBLE);
        showButton(root, R.id.call_btn_accept, v -> activity.acceptClick());
        showButton(root, R.id.call_btn_accept_audio, activity::onAcceptWithoutVideoClick);
        showButton(root, R.id.call_btn_reject_message, activity::onRejectWithMessageClick);
        Button reject = root.findViewById(R.id.call_btn_hangup);
        // Same view and handler as the outgoing screen's hang-up; only the label differs here.
        reject.setText(R.string.btn_reject);
        reject.setOnClickListener(v -> activity.hangupClick());
    }

    /**
     * Shows one button of the bar and wires its handler in one step, so each extra action needs
     * just an id and a listener.
     */
    private void showButton(View root, int id, View.OnClickListener listener) {
        View button = root.findViewById(id);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
    }
}
