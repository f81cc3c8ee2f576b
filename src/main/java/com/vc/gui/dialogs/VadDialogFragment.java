/*
 * Confirmation dialog for switching the VAD selector on or off. The state at open time, passed to
 * the constructor, picks the title, and the positive button calls changeVad, which sends its
 * negation to the JNI manager before dismissing. The cancel button only dismisses, and cancelling
 * by back or an outside touch refreshes the app-state notification.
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

public class VadDialogFragment extends DialogFragment {
    public static final String VAD_DIALOG_TAG = "VAD_DIALOG_TAG";
    private TextView title;
    private View cancelButton;
    private View positiveButton;
    /**
     * The selector state when the dialog was opened; it chooses the title and is inverted by
     * changeVad.
     */
    private boolean isVadSelected = false;

    public VadDialogFragment(boolean isVadSelected) {
        this.isVadSelected = isVadSelected;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();

        View view = initDialogView(activity);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    private View initDialogView(Context context) {
        View view = null;

        view = LayoutInflater.from(context).inflate(R.layout.change_vad_dialog, null);
        title = view.findViewById(R.id.title);

        // When VAD is currently selected the title describes switching from VAD to roles,
        // otherwise the reverse.
        if (isVadSelected) {
            title.setText(R.string.vad_to_role_dialog_title);
        } else {
            title.setText(R.string.role_to_vad_dialog_title);
        }

        cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VadDialogFragment.this.dismiss();
            }
        });
        positiveButton = view.findViewById(R.id.positive_button);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The change is sent before dismissing; dismiss() does not trigger onCancel, so
                // this path skips the notification refresh.
                changeVad();
                VadDialogFragment.this.dismiss();
            }
        });

        return view;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs only when the dialog is cancelled, not when either button dismisses it.
        VCEngine.getManagers().getData().getNotificationsStorage().updateAppStateNotify();
    }

    /**
     * Sends the opposite of the opening state: true when VAD was off and false when it was on.
     */
    public void changeVad() {
        VCEngine.getManagers().getAppLogic().getJniManager().VadSelectorEnable(!isVadSelected);
    }
}
