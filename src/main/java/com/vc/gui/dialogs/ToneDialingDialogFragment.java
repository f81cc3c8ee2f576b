/*
 * Shows a dialer keypad during a call and sends each pressed key to one peer as a tone command.
 * Every press, short or long, appends the key to the digit display and sends DTFM plus the key to
 * peerId through JniCommandManager. The hint names the peer by display name. Cancelling the dialog
 * refreshes the app-state notification.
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

import com.vc.gui.views.dialer.DialerKeyboard;
import com.vc.jnilib.command.JniCommandManager;
import com.vc.model.VCEngine;
import com.vc.utils.LibUtils;
import com.vc.videochat.R;

public class ToneDialingDialogFragment extends DialogFragment {
    /**
     * Prefix put before each key string in the command sent to the peer.
     */
    public static final String DTFM = "#dtmf:";
    private String peerId = "";
    private TextView textViewHint;
    private TextView textViewDigits;
    private DialerKeyboard keyboard;

    /**
     * peerId is supplied only through this constructor and kept in a field, not in the arguments
     * bundle.
     */
    public ToneDialingDialogFragment(String peerId) {
        this.peerId = peerId;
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
        View view = LayoutInflater.from(context).inflate(R.layout.tone_dialing_dialog_layout, null);

        textViewHint = view.findViewById(R.id.tone_hint);
        // The hint's format string receives the peer's display name as its argument.
        textViewHint.setText(String.format(getContext().getString(R.string.tone_dialing_hint), LibUtils.getInstance().getDisplayName(peerId)));

        textViewDigits = view.findViewById(R.id.tone_digits);
        keyboard = view.findViewById(R.id.dialerKeyBoard);
        keyboard.setKeyboardListener(new DialerKeyboard.KeyboardListener() {
            @Override
            public void onDialerButtonClick(String buttonString) {
                // Digits only accumulate for the life of the dialog; no key removes them from the
                // display.
                textViewDigits.setText(textViewDigits.getText().toString() + buttonString);
                JniCommandManager.GetInstance().SendCommand(peerId, DTFM + buttonString);
            }

            @Override
            public void onDialerButtonLongClick(String buttonStr) {
                // A long press behaves exactly like a short press: one digit appended and one
                // command sent.
                textViewDigits.setText(textViewDigits.getText().toString() + buttonStr);
                JniCommandManager.GetInstance().SendCommand(peerId, DTFM + buttonStr);
            }
        });

        return view;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        VCEngine.getManagers().getData().getNotificationsStorage().updateAppStateNotify();
    }

}
