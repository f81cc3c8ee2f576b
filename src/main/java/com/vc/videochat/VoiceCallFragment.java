package com.vc.videochat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vc.data.enums.CallTypePolicy;
import com.vc.gui.activities.Call;
import com.vc.gui.fragments.CallFragment;
import com.vc.gui.views.AvatarView;
import com.vc.interfaces.IConferenceManager;
import com.vc.model.VCEngine;

/**
 * Audio call screen: the peer's avatar and name over the call state. The footer of the call
 * screen holds the call controls. The outgoing and incoming screens add their buttons.
 */
public class VoiceCallFragment extends CallFragment {

    private static final String VIDEO_POLICY_KEY = "video_policy";

    @Override
    protected View onCreateViewImpl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (Call) requireActivity();
        // Call puts the policy into the arguments of the outgoing screen only; the others keep null.
        Bundle args = getArguments();
        String policy = args != null ? args.getString(VIDEO_POLICY_KEY) : null;
        if (policy != null) {
            callType = CallTypePolicy.getType(policy);
        }
        View root = inflater.inflate(R.layout.fragment_call_peer, container, false);
        IConferenceManager cm = VCEngine.getManagers().getAppLogic().getConferenceManager();
        String peerId = cm.getInterlocutorId();
        String name = cm.getInterlocutorName();
        ((AvatarView) root.findViewById(R.id.call_peer_avatar)).setPeerId(peerId);
        ((TextView) root.findViewById(R.id.call_peer_name)).setText(TextUtils.isEmpty(name) ? peerId : name);
        ((TextView) root.findViewById(R.id.call_state_text)).setText(getStateTextId());
        setupButtons(root);
        return root;
    }

    protected int getStateTextId() {
        return R.string.current_call;
    }

    protected void setupButtons(View root) {
    }
}
