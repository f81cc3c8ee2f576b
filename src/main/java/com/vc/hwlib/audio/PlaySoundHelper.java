/*
 * Plays one notification or ring sound at a time through a MediaPlayer, routing it by putting
 * AudioManager in communication mode and switching the speakerphone or Bluetooth SCO. The first
 * play saves the current mode and speaker state; releaseMp, which also runs on a player error,
 * tears the player down and restores them. play replaces any running player but keeps the saved
 * state, so a chain of plays returns to the settings in place before the first one.
 */
package com.vc.hwlib.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;

import com.vc.data.preference.PreferencesManager;
import com.vc.data.struct.AudioTask;
import com.vc.hwlib.display.ProximityScreenLockHelper;
import com.vc.hwlib.sensors.ProximitySensor;
import com.vc.interfaces.IVibrationManager;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;

import java.io.IOException;

public class PlaySoundHelper implements MediaPlayer.OnErrorListener {

	private MediaPlayer mMp;
	private Handler mHandler;
	private Runnable mRunnable;
    private PreferencesManager pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());
	private static final boolean PRINT_LOG = false;

	/**
	 * -1 means no audio state is saved; set on the first play and reset in releaseMp.
	 */
	private int mStoredMode = -1;
	private boolean mStoredSpeakerState = false;
	/**
	 * Accumulates across plays since the save: if any of them used Bluetooth, SCO is stopped on
	 * release.
	 */
	private boolean mRestoreBluetooth = false;

	public PlaySoundHelper() {
	}

	public void releaseMp() {
		if (mHandler != null && mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
		}

		// Saved settings are restored only when a player exists; with no player they stay saved
		// until a later player is released.
		if (mMp != null) {
			mMp.reset();
			mMp.setOnCompletionListener(null);
			mMp.setOnPreparedListener(null);
			mMp.setOnErrorListener(null);
			mMp.release();
			mMp = null;
			
			if (mStoredMode != -1) {
				// restore the stored audio settings
				AudioManager am
				= (AudioManager) VCEngine.appInfo().getAppCtx().getSystemService(Context.AUDIO_SERVICE);
				am.setMode(mStoredMode);
				am.setSpeakerphoneOn(mStoredSpeakerState);

				if(mRestoreBluetooth) {
					am.stopBluetoothSco();
					am.setBluetoothScoOn(false);
				}
	            mStoredMode = -1;
			}
		}
	}

	/**
	 * A null task is ignored.
	 */
	public void play(AudioTask audioTask) 
	{
		if (audioTask != null)
		{
			if (mMp != null){
				try {
					// stop throws IllegalStateException in some player states; it is caught so the
					// old player is still released.
					mMp.stop();
				} catch (IllegalStateException e) {
					AppLogger.printStackTraceI(e);
				}
				mMp.reset();
				mMp.setOnCompletionListener(null);
				mMp.setOnPreparedListener(null);
				mMp.setOnErrorListener(null);
				mMp.release();
			}
			
			AudioManager am
	            = (AudioManager) VCEngine.appInfo().getAppCtx().getSystemService(Context.AUDIO_SERVICE);
			
			mMp = new MediaPlayer();
			mMp.setAudioAttributes(new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.build());
			
			//Prepare the media source
			setDataSource(audioTask, mMp);

			// loopCount 0 repeats the sound until releaseMp; any other value turns looping off.
			mMp.setLooping(audioTask.loopCount == 0 ? true : false);

            mMp.setOnErrorListener(this);

            //Prevent cancelling of current audio from media player:
            mMp.setWakeMode(VCEngine.appInfo().getAppCtx(), PowerManager.PARTIAL_WAKE_LOCK);

			//Decide whether turn off the speaker
            boolean proxyNear = false;
	        if (!pm.isIgnoreProximitySensor() && ProximitySensor.isProximitySensorEnabled()) 
	        {   
	            ProximityScreenLockHelper screenLockHelper = ProximityScreenLockHelper.getInstance();
	            proxyNear = screenLockHelper.isProximityNear();
	        }
			// An outgoing audio call's ringing tone (ringing, audioCall, not incoming) keeps the
			// speaker off, as does a near proximity reading.
			boolean muteSpeaker = audioTask.turnOffSpeaker || //Turn off the speaker by request
					proxyNear || //Proxy near – turn off the speaker
					(audioTask.ringing && audioTask.audioCall && !audioTask.incoming); // outgoing audio call ringing tone


	        //Store current values 
	        if (mStoredMode == -1) {
	            mStoredMode = am.getMode();
	            mStoredSpeakerState = am.isSpeakerphoneOn();
	            mRestoreBluetooth = audioTask.playOnBluetooth;
	        } else {
	            mRestoreBluetooth = mRestoreBluetooth || audioTask.playOnBluetooth;
	        }

			am.setMode(AudioManager.MODE_IN_COMMUNICATION);
			
			// Bluetooth routing overrides muteSpeaker and always turns the speakerphone off.
			if(audioTask.playOnBluetooth) {
				am.startBluetoothSco();
				am.setBluetoothScoOn(true);
			    //turn speakerphone off:
				am.setSpeakerphoneOn(false);
			} else {
				am.setSpeakerphoneOn(!muteSpeaker);
			}

			try {
				// prepare is synchronous, and vibration starts only if prepare and start both
				// succeed, since an exception skips it.
				mMp.prepare();
				mMp.start();
				if (audioTask.vibrate) {
                    VCEngine.getManagers().getHardware().getVibrationManager().vibrate(IVibrationManager.VibrationType.RING);
				}

			} catch (IllegalStateException e) {
			    AppLogger.printStackTraceI(e);
			} catch (IOException e) {
			    AppLogger.printStackTraceI(e);
			}
		}
	}
	
	private void setDataSource(AudioTask audioTask, MediaPlayer mp){
		// A null path plays the raw resource resId; otherwise the path string is the source.
		if (audioTask.path == null) {
			try {
				AssetFileDescriptor afd; 
				Resources res = VCEngine.appInfo().getAppCtx().getResources();
				afd = res.openRawResourceFd(audioTask.resId);
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			} catch (IllegalArgumentException e) {
			    AppLogger.printStackTraceI(e);
			} catch (IllegalStateException e) {
			    AppLogger.printStackTraceI(e);
			} catch (IOException e) {
			    AppLogger.printStackTraceI(e);
			}
		} else {
			try {
				mp.setDataSource(audioTask.path);
			} catch (IllegalArgumentException e) {
			    AppLogger.printStackTraceI(e);
			} catch (IllegalStateException e) {
			    AppLogger.printStackTraceI(e);
			} catch (IOException e) {
			    AppLogger.printStackTraceI(e);
			}
		}
	}
	
	/**
	 * Returning true marks the error as handled, so MediaPlayer does not go on to call a
	 * completion listener.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		releaseMp();
		return true;
	}

	/**
	 * Plays the same player loopCount more times after it first completes; for example a count of
	 * 2 restarts twice, giving three plays. A completion from another player, an exhausted count
	 * or any exception stops the player and sets the count to 0.
	 */
	private static class LoopOnCompletionListener implements MediaPlayer.OnCompletionListener{
		private int mLoopCount;
		private final MediaPlayer mMp;

		public LoopOnCompletionListener(int loopCount,  MediaPlayer mp)
		{
			mLoopCount = loopCount;
			mMp = mp;
		}
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			try {
				if (mLoopCount > 0 && mMp == mp) {
                    mLoopCount--;
                    mMp.stop();
                    mMp.seekTo(0);
                    mMp.start();
				} else {
				    mMp.stop();
				    mLoopCount = 0;
				}
			}catch (Exception E){
                mMp.stop();
                mLoopCount = 0;
			}
		}
	}
}
