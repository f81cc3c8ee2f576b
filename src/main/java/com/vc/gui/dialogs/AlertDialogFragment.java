/*
 * Shows a two-button alert whose title, text, button labels and negative-button colour all come
 * from a Bundle copied into the fragment arguments. showDialogFragment removes any fragment
 * already under the shared alert tag, adds the transaction to the back stack and shows a new
 * instance; hideDialogFragment dismisses and removes whatever holds that tag. Button clicks, the
 * call and end-call hardware keys and cancellation are passed, together with the arguments bundle,
 * to the hosting activity only when it implements OnDialogFragmentListener; otherwise nothing is
 * forwarded.
 */
package com.vc.gui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vc.interfaces.observer.OnDialogFragmentListener;
import com.vc.listeners.LockDialogsHwButtonsListener;
import com.vc.model.VCEngine;
import com.vc.utils.KeyEventRemapHelper;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

/**
 * A DialogFragment that shows a yes/no Alert Dialog.
 * The hosting activity should implement OnDialogFragmentListener.
 * To show:
 * <p>
 * AlertDialogFragment.showDialogFragment(activity, bundle);
 * To hide from activity, use:
 * AlertDialogFragment.hideDialogFragment(activity);
 * <p>
 * For call back check:  OnDialogFragmentListener.onDialogFragmentCancel()
 */
public class AlertDialogFragment extends androidx.fragment.app.DialogFragment {
    private static final String TAG = AlertDialogFragment.class.getSimpleName();

    public static String  ARG_TEXT = "text";
    public static String  ARG_POSITIVE_OPTION = "positive_option";
    public static String  ARG_NEGATIVE_OPTION = "negative_option";
    /**
     * Read with getInt, so a missing key yields 0, which means the negative label keeps its
     * default colour.
     */
    public static String  ARG_NEGATIVE_BUTTON_COLOR = "negative_option_color";
    public static final String ARG_TITLE = "title";

    private static AlertDialogFragment newInstance(Bundle bundle) {
        AlertDialogFragment frag = new AlertDialogFragment();
        Bundle args = new Bundle();
        // Keys are copied into a fresh Bundle, so adding or removing keys in the caller's bundle
        // afterwards leaves the arguments unchanged.
        args.putAll(bundle);
        frag.setArguments(args);
        return frag;
    }

    /**
     * bundle passed will get the same content as arguments to the object
     */
    public static DialogFragment showDialogFragment(FragmentActivity activity, Bundle bundle) {
        // Stays null when the transaction throws IllegalStateException, so callers must check the
        // result before using it.
        DialogFragment dialogFragment = null;
        try {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.tag_alert_dialog));
            if (prev != null) {
                // Removing the old fragment in the same transaction means a new call replaces the
                // alert under this tag instead of stacking a second one.
                ft.remove(prev);
            }

            ft.addToBackStack(null);

            // Create and show the dialog
            dialogFragment = newInstance(bundle);
            // show adds the fragment under the tag and commits the transaction.
            dialogFragment.show(ft, activity.getString(R.string.tag_alert_dialog));

        } catch (IllegalStateException e) {
        }
        return dialogFragment;
    }

    public static void hideDialogFragment(FragmentActivity activity) {
        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            // If another fragment type uses this tag the cast throws, and the broad catch below
            // silently ignores it.
            DialogFragment dialogFragment = (DialogFragment) fm.findFragmentByTag(activity.getString(R.string.tag_alert_dialog));
            if (dialogFragment != null) {
                dialogFragment.dismiss();
                fm.beginTransaction().remove(dialogFragment).commit();
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Arguments are always set by newInstance and kept when the fragment is recreated, so they
        // are not null-checked here.
        final String title = getArguments().getString(ARG_TITLE);
        final String text = getArguments().getString(ARG_TEXT);
        final String positveOption = getArguments().getString(ARG_POSITIVE_OPTION);
        final String negativeOption = getArguments().getString(ARG_NEGATIVE_OPTION);
        final int negativeButtonColor = getArguments().getInt(ARG_NEGATIVE_BUTTON_COLOR);
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            // Skips building a dialog while the host is gone or finishing.
            return null;
        }
        // A missing or empty label falls back to the yes and no strings.
        final String positiveButtonText = TextUtils.isEmpty(positveOption) ? activity.getString(R.string.yes) : positveOption;
        final String negativeButtonText = TextUtils.isEmpty(negativeOption) ? activity.getString(R.string.no) : negativeOption;
        SpannableString negativeButtonSpan = new SpannableString(negativeButtonText);
        // Zero is the "no colour" value, so the span is applied only for a non-zero colour int.
        if (negativeButtonColor != 0) {
            negativeButtonSpan.setSpan(new ForegroundColorSpan(negativeButtonColor), 0, negativeButtonText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        /* With a text, the title is shown as dialog title; otherwise the title becomes the message */
        if (!TextUtils.isEmpty(text)) {
            if (!TextUtils.isEmpty(title)) {
                // Just leave black color for dialog Title, no matter what theme 
                SpannableString titleSpan = new SpannableString(title);
                titleSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(VCEngine.appInfo().getAppCtx(), R.color.TextBlackColor)), 0, title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                builder.setTitle(titleSpan);
            }

            builder.setMessage(text);
        } else if (!TextUtils.isEmpty(title)) {
            // With no text the title becomes the message, and the dialog shows no title bar.
            builder.setMessage(title);
        }


        builder.setPositiveButton(positiveButtonText, (dialogInterface, which) -> {
            // The activity is fetched at click time, not captured earlier, so a host recreated
            // after a configuration change still receives the callback.
            FragmentActivity activity1 = getActivity();
            if (activity1 != null && activity1 instanceof OnDialogFragmentListener) {
                ((OnDialogFragmentListener) activity1).onPositiveClick(getArguments());
            }
        }).setNegativeButton(negativeButtonSpan, (dialogInterface, which) -> {
            FragmentActivity activity12 = getActivity();
            if (activity12 != null && activity12 instanceof OnDialogFragmentListener) {
                ((OnDialogFragmentListener) activity12).onNegativeClick(getArguments());
            }
        });

        final AlertDialog dialog = builder.create();
        final LockDialogsHwButtonsListener lockListener = new LockDialogsHwButtonsListener();
        // Dismiss Dialog only on buttons click
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            // The lock listener is consulted first, and any key it consumes never reaches the
            // call-key handling below.
            if (lockListener.onKey(dialog1, keyCode, event)) {
                return true;
            }
            event = KeyEventRemapHelper.remap(event);
            // Acts only on key-down, so each press triggers its callback once and not again on
            // key-up.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && getActivity() != null
                    && getActivity() instanceof OnDialogFragmentListener) {
                {
                    final OnDialogFragmentListener listenerActivity = (OnDialogFragmentListener) getActivity();

                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_CALL:
                            listenerActivity.onPositiveClick(getArguments());
                            // Unlike button clicks, key presses do not close the dialog by
                            // themselves, so it is dismissed here.
                            dialog.dismiss();
                            return true;
                        case KeyEvent.KEYCODE_ENDCALL:
                            listenerActivity.onNegativeClick(getArguments());
                            dialog.dismiss();
                            return true;
                    }
                }
            }
            // Any other key, including back, goes to default dialog handling; back then cancels
            // the dialog and leads to onCancel.
            return false;
        });

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        AppLogger.e(TAG, "DialogFragment onCancel");
        super.onCancel(dialog);
        FragmentActivity activity = getActivity();
        // Passing the arguments lets a host that shows several alerts tell which one was
        // cancelled.
        if (activity != null && activity instanceof OnDialogFragmentListener) {
            ((OnDialogFragmentListener) activity).onDialogFragmentCancel(getArguments());
        }
    }

}
