/*
 * Checks whether Google Play services are usable and, when an Activity is supplied and the problem
 * is one the user can resolve, shows the library's error dialog. The Activity is held only while
 * that dialog is showing.
 */
package com.vc.utils;

import android.app.Activity;
import android.app.Dialog;

import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;

public class GooglePlayServicesAvailability {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1;
    private Activity activityReference = null;


    /**
     * Returns true only when the check gives ConnectionResult.SUCCESS. The showToast flag controls
     * nothing but an error log line, and a null activity skips the dialog.
     */
    public boolean check(@Nullable final Activity activity, boolean showToast) {
        boolean isAvailable = true;
        final GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        int resultCode = googleApi.isGooglePlayServicesAvailable(VCEngine.appInfo().getAppCtx());
        if (resultCode != ConnectionResult.SUCCESS) {
            isAvailable = false;
            if (showToast) {
                AppLogger.e(GooglePlayServicesAvailability.class.getSimpleName(), "Google Services Are Not Available");
            }
            if (null != activity && googleApi.isUserResolvableError(resultCode)) {
                // Stored so that showErrorDialog can use it; the dismiss listener clears it again.
                activityReference = activity;
                showErrorDialog(googleApi, resultCode);
            }
        }
        return isAvailable;
    }

    private void showErrorDialog(GoogleApiAvailability googleApi, int resultCode) {

        // Request code 1 is the code the activity receives when the resolution flow it launches
        // returns.
        Dialog errorDialog = googleApi.getErrorDialog(activityReference, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST);
        errorDialog.setOnDismissListener(dialog -> activityReference = null);
        errorDialog.show();
    }

}
