/*
 * Asks for the permissions a call needs and then places the call. The microphone is always
 * checked, and the camera only for video calls. Missing permissions are requested together, and
 * makeCall runs once the answer arrives, or at once when nothing is missing.
 */
package com.vc.gui.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.vc.gui.logic.actions.ContactActions;
import com.vc.hwlib.audio.TrueconfAudioManager;
import com.vc.hwlib.video.VideoDeviceManager;
import com.vc.model.VCEngine;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends TCBaseActivity {
    /**
     * Request code that onRequestPermissionsResult matches against.
     */
    private static final int REPEATED_AUDIO_REQUEST = 5533;

    public static final String IS_AUDIO_CALL = "audioCall";
    public static final String PEER_ID = "peerID";

    boolean isAudioCall = false;

    @Override
    protected void onCreateImpl(final Bundle savedInstanceState) {
        if (!isNeedCheckPermission()) {
            makeCall();
        }
        else {
            isAudioCall = getIntent().getBooleanExtra(IS_AUDIO_CALL, false);

            List<String> permissionsList = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(),
                    Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED)
                permissionsList.add(Manifest.permission.RECORD_AUDIO);

            if (ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(),
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED && !isAudioCall)
                permissionsList.add(Manifest.permission.CAMERA);

            if (!permissionsList.isEmpty()) {
                final String[] permissions = new String[permissionsList.size()];
                for (int i = 0; i < permissions.length; i++) {
                    permissions[i] = permissionsList.get(i);
                }

                ActivityCompat.requestPermissions(this, permissions, REPEATED_AUDIO_REQUEST);
            }
            else {
                makeCall();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result means the request was interrupted, so no call is made.
        if (permissions.length == 0) {
            return;
        }

        if (requestCode == REPEATED_AUDIO_REQUEST) {
            // Only granted entries are reported to the audio and camera managers; denied ones are
            // skipped, yet makeCall runs either way. E.g. with RECORD_AUDIO granted and CAMERA
            // denied, only the microphone grant is reported.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                        TrueconfAudioManager.Instance().RecordPermissionGranted(true);
                    }
                    else if (permissions[i].equals(Manifest.permission.CAMERA)) {
                        VideoDeviceManager.Instance().SetCameraPermission(true);
                    }
                }
            }

            makeCall();
        }
    }

    private void makeCall() {
        // The activity sets no content view and finishes right after handing the call off.
        ContactActions.makeCallConfirm(this, getIntent().getStringExtra(PEER_ID), isAudioCall, true);
        finish();
    }

    /**
     * Always true here, so the request path runs; because the method is public and non-final, a
     * subclass can return false to call without asking.
     */
    public boolean isNeedCheckPermission() {
        return true;
    }
}
