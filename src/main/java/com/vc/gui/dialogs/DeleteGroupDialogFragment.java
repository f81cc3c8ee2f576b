/*
 * Confirms deleting a contact group by name and, on confirmation, removes it by id through the
 * engine's ContactGroupRemove before dismissing. getInstance stores the id and name both in fields
 * and in the fragment arguments. onCreateDialog reloads them from the arguments, so the dialog
 * keeps its group when the system recreates the fragment, which restores arguments but not fields.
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

public class DeleteGroupDialogFragment extends DialogFragment {
    private String mGroupName;
    private int mGroupId;

    public static DeleteGroupDialogFragment getInstance(int groupId, String groupName) {
        DeleteGroupDialogFragment deleteGroupDialogFragment = new DeleteGroupDialogFragment();
        deleteGroupDialogFragment.mGroupName = groupName;
        deleteGroupDialogFragment.mGroupId = groupId;
        Bundle args = new Bundle();
        args.putInt("groupId", groupId);
        args.putString("groupName", groupName);
        deleteGroupDialogFragment.setArguments(args);

        return deleteGroupDialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments, the values already in the fields are used as they are.
        if (args != null) {
            mGroupId = args.getInt("groupId");
            mGroupName = args.getString("groupName");
        }
        String title = getString(R.string.delete_btn);
        String text = getString(R.string.group_delete, mGroupName);
        String positive = getString(R.string.delete_btn);
        String negative = getString(R.string.cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(text);
        // Removal goes through deleteGroup, which also dismisses; cancel only dismisses, and
        // outside taps are ignored.
        builder.setPositiveButton(positive, (dialogInterface, i) -> deleteGroup());
        builder.setNegativeButton(negative, (dialogInterface, i) -> closeDialog());
        dialog = builder.create();
        dialog.setOnKeyListener(new LockDialogsHwButtonsListener());
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void deleteGroup() {
        VCEngine.getManagers().getAppLogic().getJniManager().ContactGroupRemove(mGroupId);
        dismiss();
    }

    public void closeDialog() {
        dismiss();
    }
}
