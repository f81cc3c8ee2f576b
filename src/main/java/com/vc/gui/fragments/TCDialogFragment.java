/*
 * Dialog with a title, a text, a positive button and a negative button, all filled from its
 * arguments bundle. showDialogFragment removes any fragment under the alert-dialog tag, adds the
 * transaction to the back stack and shows a new instance under that tag. A button press goes to
 * the hosting activity if it implements OnDialogFragmentListener, and otherwise is posted as an
 * EventDialogButtonClick on the default EventBus. The back stack is then popped to close the
 * dialog.
 */
package com.vc.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.vc.gui.dialogs.AlertDialogFragment;
import com.vc.intent.EventDialogButtonClick;
import com.vc.interfaces.observer.OnDialogFragmentListener;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

public class TCDialogFragment extends DialogFragment {
    /**
     * The bundle must not be null and should carry the text keys, since onViewCreated reads the
     * arguments without a check.
     */
    public static TCDialogFragment getInstance(Bundle bundle) {
        TCDialogFragment fragmentDialog = new TCDialogFragment();
        fragmentDialog.setArguments(bundle);
        return fragmentDialog;
    }

    public static DialogFragment showDialogFragment(FragmentActivity activity, Bundle bundle) {
        DialogFragment df = null;
        try {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(
                    activity.getString(R.string.tag_alert_dialog));
            if (prev != null) {
                ft.remove(prev);
            }
            // The back stack entry lets popBackStack in the button handlers reverse this
            // transaction and so close the dialog.
            ft.addToBackStack(null);

            df = TCDialogFragment.getInstance(bundle);
            df.show(ft, activity.getString(R.string.tag_alert_dialog));
        } catch (IllegalStateException ex) {
        }
        // This is null only when the failure comes before the instance is created; if show throws,
        // the instance is still returned.
        return df;
    }

    private TextView negativeBtn, positiveBtn, text, title;
    /**
     * Set by either button before it reports, so onStop does not report a second, negative result.
     */
    private boolean btnWasPressed = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tc_dialog_fragment, container, false);
        negativeBtn = v.findViewById(R.id.negativeButton);
        positiveBtn = v.findViewById(R.id.positiveButton);
        text = v.findViewById(R.id.text);
        title = v.findViewById(R.id.title);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        negativeBtn.setText(getArguments().getString(AlertDialogFragment.ARG_NEGATIVE_OPTION));

        // The result is reported only while the fragment is attached; a detached dialog neither
        // reports nor pops the back stack.
        negativeBtn.setOnClickListener(v -> {
            btnWasPressed = true;
            FragmentActivity activity = getActivity();
            if (activity != null) {
                if (activity instanceof OnDialogFragmentListener) {
                    ((OnDialogFragmentListener) activity).onNegativeClick(getArguments());
                } else {
                    EventBus.getDefault().post(new EventDialogButtonClick(getArguments(),
                            EventDialogButtonClick.DialogClickAction.NEGATIVE));
                }
                activity.getSupportFragmentManager().popBackStack();
            }
        });

        positiveBtn.setText(getArguments().getString(AlertDialogFragment.ARG_POSITIVE_OPTION));
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnWasPressed = true;
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    if (activity instanceof OnDialogFragmentListener) {
                        ((OnDialogFragmentListener) activity).onPositiveClick(getArguments());
                    } else {
                        EventBus.getDefault().post(new EventDialogButtonClick(getArguments(),
                                EventDialogButtonClick.DialogClickAction.POSITIVE));
                    }
                    // Popping the back stack undoes the show transaction, which dismisses the
                    // dialog and then runs onStop with the flag already set.
                    activity.getSupportFragmentManager().popBackStack();
                }
            }
        });

        text.setText(getArguments().getString(AlertDialogFragment.ARG_TEXT));
        // The title is read under the literal key "title", while the other texts use the
        // AlertDialogFragment key constants.
        title.setText(getArguments().getString("title"));
    }

    @Override
    public void onStop() {
        // Closing without a button press counts as negative, but only for an
        // OnDialogFragmentListener activity; no EventBus event is posted here. onStop also runs
        // after a button press, which is why the flag is checked, and when the app only goes to
        // the background, which is why the dialog must be going away.
        if(!btnWasPressed && (isRemoving() || requireActivity().isFinishing())) {
            FragmentActivity activity = getActivity();
            if (activity instanceof OnDialogFragmentListener) {
                ((OnDialogFragmentListener) activity).onNegativeClick(getArguments());
            }
        }
        super.onStop();
    }
}
