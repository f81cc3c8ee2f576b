/*
 * Listens for phone call-state changes and puts conference video on hold while a phone call is
 * active. onCallStateChanged routes OFFHOOK to onCallStarted and a change from another state to
 * IDLE to onCallEnded, then stores the new state. The static isHold flag, switched by
 * compareAndSet, lets each hold start and end run only once; a hold starts only during a
 * conference. The screen-sharing flag saved at hold start decides on resume whether to restore
 * screen capture through the presenter or resume camera capture, and EventPhoneStateChanged is
 * posted with true or false on each switch.
 */
package com.vc.listeners;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.vc.hwlib.video.VideoDeviceManager;
import com.vc.intent.EventPhoneStateChanged;
import com.vc.model.VCEngine;
import com.vc.screen_capture.ScreenCapturePresenter;
import com.vc.utils.log.AppLogger;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class that handles phone state change and check if conference video is in hold.
 */
public class PhoneStateChangeHandler extends PhoneStateListener {
	
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static PhoneStateChangeHandler INSTANCE = null;
	private static final String TAG = PhoneStateChangeHandler.class.getSimpleName();
	private static ScheduledExecutorService executorService;
	private static AtomicBoolean isHold = new AtomicBoolean(false);
	/**
	 * Public static flag read when a hold starts to decide what to restore later.
	 */
	public static boolean ScreenSharing = false;
	/**
	 * Snapshot of ScreenSharing taken at hold start and used when the hold ends.
	 */
	private boolean m_prevScreenSharingState = false;
	
	public static PhoneStateChangeHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new PhoneStateChangeHandler();
		}
		return INSTANCE;
	}

	/**
	 * Starts at 0, which is TelephonyManager.CALL_STATE_IDLE.
	 */
	private final AtomicInteger mPhoneStateHolder = new AtomicInteger(0);

	public int getState() {
		return mPhoneStateHolder.get();
	}

	public boolean isCallStateIdle() {
		return mPhoneStateHolder.get() == TelephonyManager.CALL_STATE_IDLE;
	}

	/**
	 * After this, a following IDLE report does not count as a call ending.
	 */
	public void resetToIdle() {
		mPhoneStateHolder.set(TelephonyManager.CALL_STATE_IDLE);
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		AppLogger.i(TAG, "state is " + state);
		if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
			onCallStarted();
		} else if (state == TelephonyManager.CALL_STATE_IDLE) {
			//if previous state is not idle then call is ended
			if (mPhoneStateHolder.get() != state) {
				onCallEnded();
			}
		}

		// Stored after the comparison above, so that check sees the previous state; e.g. IDLE,
		// OFFHOOK, IDLE pauses on the second report and resumes on the third, while RINGING then
		// IDLE calls onCallEnded, which does nothing because no hold is active.
		mPhoneStateHolder.set(state);

		super.onCallStateChanged(state, incomingNumber);
	}

	public void onCallStarted() {
		// Outside a conference nothing is paused and isHold stays false, so the matching call end
		// does nothing.
		if(!VCEngine.getManagers().getAppLogic().getConferenceManager().isConference()) return;

		// Only the first start of a hold posts the event and pauses capture; repeated OFFHOOK
		// reports are ignored.
		if (isHold.compareAndSet(false, true)) {
			EventBus.getDefault().post(new EventPhoneStateChanged(true));
            m_prevScreenSharingState = ScreenSharing;
			VideoDeviceManager.Instance().PauseVideoCapture();
		}
	}

	public void onCallEnded() {
		// Runs only if a hold is active, so a second IDLE or an end without a start does nothing.
		if (isHold.compareAndSet(true, false)) {
			EventBus.getDefault().post(new EventPhoneStateChanged(false));
			// Both the engine and the video device get the screen-sharing mode saved at hold
			// start.
			VCEngine.getManagers().getAppLogic().getJniManager().SetScreenSharingMode(m_prevScreenSharingState);
            VideoDeviceManager.Instance().SetScreenSharingMode(m_prevScreenSharingState);
			if (m_prevScreenSharingState) {
				ScreenCapturePresenter.getInstance().phoneCallEnded();
			} else {
	        	VideoDeviceManager.Instance().ResumeVideoCapture();
			}
		}
	}

	public static boolean isHold() {
		return isHold.get();
	}
}
