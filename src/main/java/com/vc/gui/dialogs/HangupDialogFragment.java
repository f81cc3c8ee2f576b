/*
 * Asks the user to confirm ending a call, with the layout and actions chosen by a mode kept in the
 * fragment arguments. MODE_MODERATOR uses a two-step layout: the first step either leaves the
 * conference or moves to a second step, which either just closes or calls finishCall with true as
 * its first flag. MODE_PEER and MODE_P2P share one layout, differ only in title and positive text,
 * and both leave the conference. Each ending path also turns off call audio mode in preferences,
 * and cancelling the dialog refreshes the app state notifications.
 */
package com.vc.gui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.vc.model.VCEngine;
import com.vc.videochat.R;

public class HangupDialogFragment extends DialogFragment {
    /**
     * Valid values for the mode argument; any other value leaves initDialogView without a view.
     */
    public static final int MODE_MODERATOR = 0;
    public static final int MODE_PEER = 1;
    public static final int MODE_P2P = 2;

    private int mode = MODE_MODERATOR;
    public static final String HANGUP_DIALOG_TAG = "HANGUP_DIALOG_FRAGMENT";
    private static final String ARG_MODE = "mode";

    private View moderatorLayout1;
    private View moderatorLayout2;

    private View cancelButton;
    private View cancelButton2;
    private View positiveButton;
    private View positiveButton2;
    private TextView title;
    private TextView positiveButtonText;

    /**
     * Used when the framework recreates the fragment; without arguments, requireArguments in
     * onCreateDialog throws.
     */
    public HangupDialogFragment() {
    }

    /**
     * The mode is kept in the arguments rather than a field, so it survives recreation of the
     * fragment.
     */
    public HangupDialogFragment(int mode) {
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, mode);
        setArguments(args);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing mode key falls back to the moderator layout.
        mode = requireArguments().getInt(ARG_MODE, MODE_MODERATOR);
        FragmentActivity activity = getActivity();
        View dialogView = initDialogView(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The superclass onDismiss is not called; dismissal goes through dismissAllowingStateLoss,
        // which does not fail after the activity state is saved.
        dismissAllowingStateLoss();
    }

    private View initDialogView(Context context){
        View dialogView = null;
        // An unknown mode leaves dialogView null, and the dialog is built with no content view.
        switch (mode){
            case MODE_MODERATOR:
                dialogView = LayoutInflater.from(context).inflate(R.layout.hangup_dialog_moderator_layout,null);

                moderatorLayout1 = dialogView.findViewById(R.id.moderator_layout);
                moderatorLayout2 = dialogView.findViewById(R.id.moderator_layout_part2);

                // This first-step button leaves the conference before closing, not just closing
                // the dialog.
                cancelButton = dialogView.findViewById(R.id.cancel_button_moderator1);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        leaveConference();
                        dismiss();
                    }
                });

                positiveButton = dialogView.findViewById(R.id.positive_button_moderator1);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only switches layouts; nothing ends until a second-step button is
                        // pressed.
                        openModeratorPart2();
                    }
                });

                // The second-step cancel only closes the dialog, and the call goes on.
                cancelButton2 = dialogView.findViewById(R.id.cancel_button_moderator2);
                cancelButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                positiveButton2 = dialogView.findViewById(R.id.positive_button_moderator2);
                positiveButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moderator confirmation passes true to finishCall, unlike the leave
                        // paths.
                        hangupConference();
                        dismiss();
                    }
                });

                break;

            case MODE_PEER:
                dialogView = LayoutInflater.from(context).inflate(R.layout.hangup_dialog_peer_layout,null);

                title = (TextView) dialogView.findViewById(R.id.title);
                title.setText(R.string.hangup_conference_for_peer);

                cancelButton = dialogView.findViewById(R.id.cancel_button);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                positiveButtonText = dialogView.findViewById(R.id.positive_button_txt);
                // The peer layout reuses a generic positive button, whose label is set here.
                positiveButtonText.setText(R.string.hangup_dialog_negative);

                positiveButton = dialogView.findViewById(R.id.positive_button);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        leaveConference();
                        dismiss();
                    }
                });
                break;

            case MODE_P2P:
                dialogView = LayoutInflater.from(context).inflate(R.layout.hangup_dialog_peer_layout,null);

                title = (TextView) dialogView.findViewById(R.id.title);
                // P2P uses the peer layout and the same leave action, with its own title and
                // label.
                title.setText(R.string.end_p2p);

                cancelButton = dialogView.findViewById(R.id.cancel_button);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                positiveButtonText = dialogView.findViewById(R.id.positive_button_txt);
                positiveButtonText.setText(R.string.hangup);

                positiveButton = dialogView.findViewById(R.id.positive_button);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        leaveConference();
                        dismiss();
                    }
                });
                break;
        }
        return dialogView;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Called only when the dialog is cancelled, for example by back or an outside touch, not
        // when a button dismisses it.
        VCEngine.getManagers().getData().getNotificationsStorage().updateAppStateNotify();
    }

    public void hangupConference() {
        // Passes true as the first finishCall flag; leaveConference differs only in passing false
        // there.
        VCEngine.getManagers().getAppLogic().getConferenceManager().finishCall(true, false);
        VCEngine.instance().obtainPreferencesManager().setCallAudioMode(false);
    }

    public void leaveConference() {
        VCEngine.getManagers().getAppLogic().getConferenceManager().finishCall(false, false);
        VCEngine.instance().obtainPreferencesManager().setCallAudioMode(false);
    }

    public void openModeratorPart2(){
        // Only valid in moderator mode; in the other modes these layout fields are null and this
        // throws.
        moderatorLayout1.setVisibility(View.GONE);
        moderatorLayout2.setVisibility(View.VISIBLE);
    }


}
