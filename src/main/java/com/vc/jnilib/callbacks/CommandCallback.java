/*
 * Turns remote peer commands (expert mode, rotation, camera flash, target marking) into haptic
 * feedback and EventBus events for the UI. Each handler first logs the sending peer id. Where a
 * handler vibrates, it does so before posting its event. Flash commands are only logged.
 */
package com.vc.jnilib.callbacks;

import android.content.Context;
import android.content.ContextWrapper;

import com.vc.intent.EventCentrateImage;
import com.vc.intent.EventExpertMode;
import com.vc.intent.EventRotateDevice;
import com.vc.interfaces.IVibrationManager;
import com.vc.jnilib.convention.ICommandCallback;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;

import de.greenrobot.event.EventBus;

public class CommandCallback extends ContextWrapper implements ICommandCallback {

    private static final String TAG = CommandCallback.class.getSimpleName();

	public CommandCallback(Context base) {
		super(base);
	}

    @Override
	public void OnCommandExpertMode(String fromPeerId, boolean enable) {
        AppLogger.d(TAG, "OnCommandExpertMode From peerId " + fromPeerId + " Enable " + enable);
        // The vibration type follows the enable flag, so switching expert mode on and switching it
        // off feel different to the user.
        if (enable) {
            VCEngine.getManagers().getHardware().getVibrationManager().vibrate(IVibrationManager.VibrationType.EXPERT_MODE_ON);
        }
        else {
            VCEngine.getManagers().getHardware().getVibrationManager().vibrate(IVibrationManager.VibrationType.EXPERT_MODE_OFF);
        }
		// The post is not sticky, so only subscribers registered at this moment receive the new
		// expert-mode state.
		EventBus.getDefault().post(new EventExpertMode(enable));
	}

    @Override
	public void OnCommandRotate(String fromPeerId, int angle) {
        AppLogger.d(TAG, "OnCommandRotate From peerId " + fromPeerId + " Angle " + angle);
		// The angle is passed on unchanged; any meaning given to its value is left to the event's
		// subscribers.
		EventBus.getDefault().post(new EventRotateDevice(angle));
	}

    @Override
	public void OnCommandCameraFlash(String fromPeerId, boolean enable) {
        AppLogger.d(TAG, "OnCommandCameraFlash From peerId " + fromPeerId  + " Flash " + enable);
	}

    @Override
	public void OnCommandShowTarget(String fromPeerId, int centerX, int centerY) {
        AppLogger.d(TAG, "OnCommandShowTarget From peerId " + fromPeerId + " Target [x="+centerX  + " y=" + centerY);
        VCEngine.getManagers().getHardware().getVibrationManager().vibrate(IVibrationManager.VibrationType.CENTRATE_MODE);
		// The target coordinates go into the event exactly as received, after the centrate
		// vibration has started.
		EventBus.getDefault().post(new EventCentrateImage(centerX, centerY));
	}

}
