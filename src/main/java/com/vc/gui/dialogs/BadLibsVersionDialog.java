/*
 * Builds a one-message alert whose positive button opens the app's store page and whose negative
 * button only closes the dialog. openMarket fills a store URI format string with this app's
 * package name and hands it to any activity that can view it.
 */
package com.vc.gui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.vc.videochat.R;

/**
 * Tells the user that the native libraries do not match this build of the app and offers the
 * store page to install it again.
 */
public class BadLibsVersionDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.bad_libs_version_msg)
                .setPositiveButton(R.string.bad_libs_version_reinstall, (dialog, which) -> openMarket())
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void openMarket() {
        // The format string receives the running app's package name, so the page shown is this
        // app's.
        Uri uri = Uri.parse(getString(R.string.uri_market, requireContext().getPackageName()));
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(requireContext(), R.string.playmarket_loading_exception, Toast.LENGTH_SHORT).show();
        }
    }
}
