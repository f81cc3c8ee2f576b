/*
 * Asks the user to confirm clearing all reactions and, on confirmation, calls the engine's
 * ClearAllLStatuses. The dialog ignores outside taps and hands key events to
 * LockDialogsHwButtonsListener. When it is cancelled, onCancel asks the notifications storage to
 * update the app state. It also offers calls that end the current conference, by hanging up or
 * leaving.
 */
package com.vc.gui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.vc.listeners.LockDialogsHwButtonsListener;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

public class ClearReactionsDialogFragment extends DialogFragment {
    public static final String HANGUP_DIALOG_TAG = "HANGUP_DIALOG_FRAGMENT";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        String text = getString(R.string.clear_reactions_dialog);
        String positive = getString(R.string.clear);
        String negative = getString(R.string.cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(text);
        // The handler only issues the clear; the standard AlertDialog button then dismisses the
        // dialog.
        builder.setPositiveButton(positive, (dialogInterface, i) -> VCEngine.getManagers().getAppLogic().getJniManager().ClearAllLStatuses());
        // Dismissing is not cancelling, so onCancel's notification update does not run for this
        // button.
        builder.setNegativeButton(negative, (dialogInterface, i) -> dismiss());
        dialog = builder.create();
        dialog.setOnKeyListener(new LockDialogsHwButtonsListener());
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        VCEngine.getManagers().getData().getNotificationsStorage().updateAppStateNotify();
    }

    /**
     * Both conference calls use finishCall and differ only in the first flag: true here, false in
     * leaveConference.
     */
    public void hangupConference() {
        VCEngine.getManagers().getAppLogic().getConferenceManager().finishCall(true, false);
    }

    public void leaveConference() {
        VCEngine.getManagers().getAppLogic().getConferenceManager().finishCall(false, false);
    }
}
