/*
 * Base class for call fragments that tracks the call type policy. It also offers a
 * camera-permission request whose grant switches the call to video.
 */
package com.vc.gui.fragments;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.vc.data.enums.CallTypePolicy;
import com.vc.gui.activities.Call;
import com.vc.hwlib.video.VideoDeviceManager;
import com.vc.intent.EventSetCallMode;
import com.vc.jnilib.data.DeviceConfig;
import com.vc.model.VCEngine;

import de.greenrobot.event.EventBus;

public abstract class CallFragment extends CtlAppStateFragment {

    protected Call activity;
    protected CallTypePolicy callType;

    /**
     * Registered at field initialization, since registerForActivityResult must be called before
     * the fragment is created. On grant it sets callType to VIDEO, records camera permission with
     * VideoDeviceManager and posts an EventSetCallMode with cause AUTO. A denial changes nothing.
     */
    protected ActivityResultLauncher<String> mVideoPermission =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean result) {
                    if(result) {
                        callType = CallTypePolicy.VIDEO;
                        VideoDeviceManager.Instance().SetCameraPermission(true);
                        EventBus.getDefault().post(new EventSetCallMode(CallTypePolicy.VIDEO, DeviceConfig.DeviceChangingCause.AUTO));
                    }
                }
            });

    protected boolean isAudioPolicy() {
        return  callType == CallTypePolicy.AUDIO;
    }

    /**
     * Checks against the application context rather than the hosting activity.
     */
    public boolean isCameraPermissionGranted() {
        return (ContextCompat.checkSelfPermission( VCEngine.appInfo().getAppCtx(), Manifest.permission.CAMERA ) == PackageManager.PERMISSION_GRANTED);
    }
}
