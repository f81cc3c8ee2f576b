/*
 * Blanks the screen while something is held near the proximity sensor. A near reading schedules
 * offScreenRunnable one second later on the VCEngine handler. If the reading is still near then,
 * the runnable tells the audio and video managers, and, unless the local participant's role is
 * PR_REMARK, sets proximity in JNI and takes the screen-off lock. A far reading, or
 * disableProximity, undoes this; compareAndSet on m_offScreen makes each side run once per cycle.
 * listenProximity starts and stops listening, and a stop requested while near is deferred until
 * the sensor reads far.
 */
package com.vc.hwlib.display;

import com.vc.data.enums.JniParticipantRole;
import com.vc.hwlib.audio.TrueconfAudioManager;
import com.vc.hwlib.sensors.ProximitySensor;
import com.vc.hwlib.video.VideoDeviceManager;
import com.vc.hwlib.wake_lock.PowerLock;
import com.vc.jnilib.FSM;
import com.vc.model.Participant;
import com.vc.model.VCEngine;
import com.vc.utils.LibUtils;
import com.vc.utils.log.AppLogger;

import java.util.concurrent.atomic.AtomicBoolean;

public class ProximityScreenLockHelper {
	private static final String TAG = ProximityScreenLockHelper.class.getSimpleName();

	/**
	 * Delay in ms before the screen goes off; a far reading within this window cancels the pending
	 * runnable.
	 */
	public static final int PROXIMITY_SENSOR_DELAY = 1000;

	private final ProximitySensor mProximitySensor = new ProximitySensor();

	/**
	 * Last near/far state reported by the sensor; the delayed runnable reads it again before
	 * acting.
	 */
	private final AtomicBoolean mEnoughProximity = new AtomicBoolean();
	/**
	 * True while the screen-off effects are applied; compareAndSet keeps the apply and undo steps
	 * paired.
	 */
	private final AtomicBoolean m_offScreen = new AtomicBoolean();

	/**
	 * Set when a stop is requested while near; the next far reading, or an ignored reading,
	 * unregisters the sensor.
	 */
	private boolean scheduleCancellationTask = false;

	/**
	 * Holder class, so the instance is created on the first getInstance call.
	 */
	private static class SingletonHolder {
		public static final ProximityScreenLockHelper HOLDER_INSTANCE = new ProximityScreenLockHelper();
	}

	public static ProximityScreenLockHelper getInstance (){
		return SingletonHolder.HOLDER_INSTANCE;
	}

	/**
	 * True when the local participant, looked up by the FSM login, has the PR_REMARK role.
	 */
	private boolean sayingReplica(){
		final Participant p = LibUtils.getInstance().getParticipantInfo(FSM.GetLogin());
		return  p.getRole() == JniParticipantRole.PR_REMARK;
	}

	private boolean useEmbeddedAudioDev() {
		return TrueconfAudioManager.Instance().IsCurrentPlayerEmbedded();
	}

	private final Runnable offScreenRunnable = () -> {
		final boolean faceEnough = mEnoughProximity.get();
		AppLogger.i(TAG, "offScreenRunnable faceEnough = " + faceEnough);
		// Acts only if the state is still near and the effects are not already applied, so a
		// repeated post cannot apply them twice.
		if(faceEnough && m_offScreen.compareAndSet(false, true)) {
			hardwareSensorChanges(true);

			// dont set proximity, if replica
			if(!sayingReplica()){
				VCEngine.getManagers().getAppLogic().getJniManager().SetProximity(true);
				useScreenLock(true);
			}
		}
	};

	private final ProximitySensor.OnSensorTriggeredListener mOnSensorTriggeredListener = new ProximitySensor.OnSensorTriggeredListener() {
		@Override
		public void onSensorTriggered(boolean sensorConditionTriggered) {
			final boolean prev_state = mEnoughProximity.get();
			final boolean same_condition = prev_state == sensorConditionTriggered;

			AppLogger.e(TAG,"onSensorTriggered  = " + sensorConditionTriggered + " condition changes = " + (!same_condition));

			// While not near, readings are ignored completely if the player is not the embedded
			// one or the role is PR_REMARK; a pending stop is finished here.
			if (!prev_state && (!useEmbeddedAudioDev() || sayingReplica())) {
				if(scheduleCancellationTask){
					scheduleCancellationTask = false;
					unregisterProximitySensor();
				}
				return;
			}

			if(!same_condition){
				// Removes any pending runnable first, so each state change leaves at most one
				// scheduled screen-off.
				VCEngine.getHandler().removeCallbacks(offScreenRunnable);
				mEnoughProximity.set(sensorConditionTriggered);

				if (sensorConditionTriggered) {
					VCEngine.getHandler().postDelayed(offScreenRunnable, PROXIMITY_SENSOR_DELAY);
				} else {
					disableProximity();
				}

				// Finishes a deferred stop only after disableProximity has already restored the
				// screen for the far reading.
				if(scheduleCancellationTask && !sensorConditionTriggered){
					scheduleCancellationTask = false;
					unregisterProximitySensor();
				}
			}
		}
	};

	/**
	 * Safe to call repeatedly: it always cancels the pending runnable, and undoes the effects only
	 * if they were applied.
	 */
	public void disableProximity() {
		VCEngine.getHandler().removeCallbacks(offScreenRunnable);
		if(m_offScreen.compareAndSet(true, false)) {
			hardwareSensorChanges(false);
			useScreenLock(false);
			VCEngine.getManagers().getAppLogic().getJniManager().SetProximity(false);
		}
	}

	private void hardwareSensorChanges(boolean sensorConditionTriggered){
		TrueconfAudioManager.Instance().SetFaceProximity(sensorConditionTriggered);
		VideoDeviceManager.Instance().SetFaceProximity(sensorConditionTriggered);
	}

	/**
	 * Enabling resets the state to far and restores the screen before registering, so a new
	 * session never starts blanked.
	 */
	public void listenProximity(boolean enable) {
		if(enable) {
			scheduleCancellationTask = false;
			mEnoughProximity.set(false);
			disableProximity();
			mProximitySensor.registerListener(mOnSensorTriggeredListener);
		} else {
			if(!mEnoughProximity.get()){
				unregisterProximitySensor();
			}else{
				//if you try unregister listen when callback onSensorTriggered in progress,
				//then the state of the hardware not changed -> screen not turn on
				scheduleCancellationTask = true;
			}
		}
	}

	/**
	 * Releases the screen-off lock as well, so stopping never leaves the screen held off.
	 */
	private void unregisterProximitySensor(){
		mProximitySensor.unregisterListener();
		useScreenLock(false);
	}

	public boolean isProximityNear(){
		return mEnoughProximity.get();
	}

	/**
	 * true acquires the proximity screen-off lock and false releases it.
	 */
	private void useScreenLock(boolean off) {
		if (off) {
			PowerLock.getInstance().acquireProximityScreenOffLock();
		} else {
			PowerLock.getInstance().releaseProximityScreenOffLock();
		}
	}
}
