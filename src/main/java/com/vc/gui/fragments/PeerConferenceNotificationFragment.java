/*
 * Conference notification panel for an entrance request, a podium request or invitation, a
 * recording request or a rejection result, with optional accept and reject buttons. The data
 * bundle carries an int "dialog_type", matched against Call.NotificationType ordinals, and a
 * string "peer_id"; setupUI picks the texts, the avatar and the button visibility from them.
 * Button taps and every stop of the fragment are reported to an OnDialogFragmentListener, together
 * with the same bundle. Whether or not a button is tapped, the fragment removes itself after
 * CANCEL_TIMEOUT milliseconds if it is still resumed then.
 */
package com.vc.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.vc.data.preference.PreferencesManager;
import com.vc.gui.activities.Call;
import com.vc.gui.views.AvatarView;
import com.vc.interfaces.observer.OnDialogFragmentListener;
import com.vc.model.VCEngine;
import com.vc.utils.LibUtils;
import com.vc.videochat.R;

public class PeerConferenceNotificationFragment extends Fragment {
    private TextView tvTitle;
    private TextView tvSubtitle;
    private AvatarView avatarView;
    private LinearLayout btnAccept, btnReject;
    private ConstraintLayout container;
    private OnDialogFragmentListener listener;
    private Bundle data;
    /**
     * Set to true by either button and never reset; onStop reports to the listener whether or not
     * it is set.
     */
    private boolean isButtonClicked;
    /**
     * Delay in milliseconds (7 seconds) before startTimer removes the notification.
     */
    public static final int CANCEL_TIMEOUT = 7000;

    /**
     * Listener and data are both required. After recreation data comes back from the arguments,
     * and the listener from the activity when it implements OnDialogFragmentListener.
     */
    public static PeerConferenceNotificationFragment getInstance(OnDialogFragmentListener listener, Bundle data) {
        PeerConferenceNotificationFragment f = new PeerConferenceNotificationFragment();
        f.listener = listener;
        f.data = data;
        f.setArguments(data);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_peer_conference_notification, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.container = view.findViewById(R.id.container);
        this.tvTitle = view.findViewById(R.id.tv_title);
        this.tvSubtitle = view.findViewById(R.id.tv_sub_title);
        this.btnAccept = view.findViewById(R.id.btnAccept);
        this.btnReject = view.findViewById(R.id.btnReject);
        this.avatarView = view.findViewById(R.id.avatar_view);
        // A recreated instance loses both fields, so data is taken back from the arguments set in
        // getInstance, and the listener from the host activity if it implements the interface;
        // otherwise taps and stops go unreported.
        if (data == null) data = getArguments();
        if (listener == null && getActivity() instanceof OnDialogFragmentListener) {
            listener = (OnDialogFragmentListener) getActivity();
        }
        // The views must be bound before setupUI and setTheme run; each view creation posts a new
        // timer.
        setupUI();
        setTheme();
        startTimer();
    }

    public void setupUI() {
        // With a missing key, Bundle returns 0 for dialog_type and null for peer_id.
        int dialogType = data.getInt("dialog_type");
        String peerId = data.getString("peer_id");

        // The plain notification type only hides both buttons; its title, subtitle and avatar are
        // not set here.
        if (dialogType == Call.NotificationType.NOTIFICATION.ordinal()) {
            btnReject.setVisibility(View.GONE);
            btnAccept.setVisibility(View.GONE);
        }
        if (dialogType == Call.NotificationType.ENTRY_REQUEST.ordinal()) {

            // Request types show the requesting peer's avatar at size 100 and the peer's display
            // name, and keep both buttons so the user can answer.
            avatarView.setPeerId(peerId, 100);
            tvTitle.setText(R.string.conference_entrance_request);
            tvSubtitle.setText(LibUtils.getInstance().getDisplayName(peerId));
        }
        if (dialogType == Call.NotificationType.ROLE_REQUEST.ordinal()) {
             avatarView.setPeerId(peerId, 100);
            tvTitle.setText(R.string.request_to_take_podium);
            tvSubtitle.setText(LibUtils.getInstance().getDisplayName(peerId));
        }
        if (dialogType == Call.NotificationType.ROLE_INVITATION.ordinal()) {
             avatarView.setPeerId(peerId, 100);
            tvTitle.setText(R.string.invitation_to_take_podium);
            tvSubtitle.setText(R.string.invitation_to_take_podium_text);
        }
        if (dialogType == Call.NotificationType.RECORD_REQUEST.ordinal()) {
             avatarView.setPeerId(peerId, 100);
            tvTitle.setText(getString(R.string.record_request));
            // The recording request puts the peer's display name, taken from the JNI manager, into
            // the format string.
            tvSubtitle.setText(String.format(getString(R.string.record_request_text),
                    VCEngine.getManagers().getAppLogic().getJniManager().GetDisplayName(peerId)));
        }
        if (dialogType == Call.NotificationType.USER_REJECTED_ROLE_OFFER.ordinal()) {
            // Rejection results show a generic user icon instead of the peer avatar and hide both
            // buttons, so they leave only through the timer or through removal elsewhere.
            avatarView.setImageResource(R.drawable.ic_userinfo);
            tvTitle.setText(getString(R.string.podium_role_reject));
            tvSubtitle.setText(VCEngine.getManagers().getAppLogic().getJniManager().GetDisplayName(peerId));
            btnAccept.setVisibility(View.GONE);
            btnReject.setVisibility(View.GONE);
        }
        if (dialogType == Call.NotificationType.USER_REJECTED_INVITATION.ordinal()) {
            avatarView.setImageResource(R.drawable.ic_userinfo);
            tvTitle.setText(getString(R.string.conf_invitation_reject));
            tvSubtitle.setText(VCEngine.getManagers().getAppLogic().getJniManager().GetDisplayName(peerId));
            btnAccept.setVisibility(View.GONE);
            btnReject.setVisibility(View.GONE);
        }

        // Both buttons pass the original bundle on unchanged, so the listener can read the type
        // and the peer from it.
        btnAccept.setOnClickListener(v -> {
            isButtonClicked = true;
            if (listener != null) listener.onPositiveClick(data);
        });
        btnReject.setOnClickListener(v -> {
            isButtonClicked = true;
            if (listener != null) listener.onNegativeClick(data);
        });
    }

    private void setTheme() {
        PreferencesManager pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());
        // Only the saved value "THEME_DARK" selects white text on the dark background; any other
        // value gives the light colours.
        if (pm.getSavedTheme(true).equals("THEME_DARK")) {
            tvTitle.setTextColor(VCEngine.appInfo().getAppCtx().getColor(R.color.TextWhiteColor));
            tvSubtitle.setTextColor(VCEngine.appInfo().getAppCtx().getColor(R.color.TextWhiteColor));
            container.setBackgroundColor(VCEngine.appInfo().getAppCtx().getColor(R.color.BackgroundColor_Dark));
        } else {
            tvTitle.setTextColor(VCEngine.appInfo().getAppCtx().getColor(R.color.TextBlackColor));
            tvSubtitle.setTextColor(VCEngine.appInfo().getAppCtx().getColor(R.color.TextBlackColor));
            container.setBackgroundColor(VCEngine.appInfo().getAppCtx().getColor(R.color.BackgroundColor));
        }
    }

    public boolean isButtonClicked() {
        return isButtonClicked;
    }

    @Override
    public void onStop() {
        // Runs on every stop, including removal by the timer, before the base class handles the
        // stop.
        if (listener != null) listener.onDialogFragmentStop(data);
        super.onStop();
    }

    //if the user does not click the buttons, the notification removes itself after the timeout
    public void startTimer() {
        // The delayed task holds this fragment until it fires; if the fragment is not resumed by
        // then, nothing is removed.
        VCEngine.getHandler().postDelayed(() -> {
            if (isResumed()) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            }
        }, CANCEL_TIMEOUT);
    }
}
