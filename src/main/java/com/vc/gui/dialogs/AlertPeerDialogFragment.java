/*
 * Puts a peer id, title and dialog type into a Bundle under shared argument keys and hands it to a
 * parent dialog fragment's static show method. The full variant adds text, role and accept/reject
 * button labels and shows through TCDialogFragment. The short variant passes only peer, title and
 * type and shows through AlertDialogFragment, which also handles hiding.
 */
package com.vc.gui.dialogs;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.vc.gui.fragments.TCDialogFragment;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

public class AlertPeerDialogFragment extends AlertDialogFragment {

    public static final String ARG_PEER_ID = "peer_id";
    public static final String ARG_ROLE = "role";
    public static final String ARG_DIALOG_TYPE = "dialog_type";

    /**
     * The title is stored under the literal key "title", unlike the other arguments, which use
     * named constants.
     */
    public static DialogFragment showDialogFragment(FragmentActivity activity, String title, String text, String peerId, int role, int dialogType) {
        Bundle args = new Bundle();
        args.putString(ARG_PEER_ID, peerId);
        args.putString("title", title);
        args.putString(ARG_TEXT, text);
        args.putInt(ARG_ROLE, role);
        args.putInt(ARG_DIALOG_TYPE, dialogType);

        args.putString(ARG_POSITIVE_OPTION, VCEngine.appInfo().getAppCtx().getString(R.string.btn_accept));
        args.putString(ARG_NEGATIVE_OPTION, VCEngine.appInfo().getAppCtx().getString(R.string.btn_reject));

        return TCDialogFragment.showDialogFragment(activity, args);
    }

    /**
     * Leaves out text, role and button labels, so the dialog gets only what AlertDialogFragment
     * provides for them.
     */
    public static DialogFragment showDialogFragment(FragmentActivity activity, String title, String peerId, int dialogType) {
        Bundle args = new Bundle();
        args.putString(ARG_PEER_ID, peerId);
        args.putString("title", title);
        args.putInt(ARG_DIALOG_TYPE, dialogType);
        return AlertDialogFragment.showDialogFragment(activity, args);
    }

    public static void hideDialogFragment(FragmentActivity activity) {
        AlertDialogFragment.hideDialogFragment(activity);
    }
}
