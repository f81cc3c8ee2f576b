package com.vc.gui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Shows a dialog made from an AlertDialog.Builder. The builder holds the activity it was made
 * with and cannot be saved, so a copy recreated after a configuration change or after the process
 * was killed has none and closes itself.
 */
public class RetainedStateDialog extends DialogFragment {

    private AlertDialog.Builder mBuilder;

    public static RetainedStateDialog newInstance(AlertDialog.Builder builder) {
        RetainedStateDialog dialog = new RetainedStateDialog();
        dialog.mBuilder = builder;
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mBuilder == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return mBuilder.create();
    }
}
