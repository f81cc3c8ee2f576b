/*
 * Requests, tracks and releases Android audio focus for one stream type at a time, and picks an
 * implementation by SDK level in create: the legacy stream-based call below API 26, an
 * AudioFocusRequest from API 26 on. requestAudioFocus calls the subclass hook
 * requestAudioFocus_api and maps its result onto the shared m_state and m_streamType fields.
 * System callbacks reach onAudioFocusChange, which updates m_state before forwarding the change to
 * the listener. releaseAudioFocus abandons focus only while m_state is not AUDIOFOCUS_NONE, so a
 * request should come before release and repeated releases reach the system once.
 */
package com.vc.hwlib.audio;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;

public abstract class AudioFocus implements AudioManager.OnAudioFocusChangeListener 
{
	protected static final String TAG = AudioFocus.class.getSimpleName();
	
	protected final AudioManager mAudioManager;
	protected final IFocusChangeListener m_listener;
	
	/**
	 * Holds AUDIOFOCUS_NONE, AUDIOFOCUS_GAIN, or a loss code copied from onAudioFocusChange; only
	 * GAIN counts as holding focus.
	 */
	protected int m_state = AUDIOFOCUS_NONE;
	/**
	 * Set only when a request is granted or delayed, and left at its last value after release.
	 */
	protected int m_streamType;
	interface IFocusChangeListener
	{
		void onAudioFocusChange(int focusChange);
	}
	
	public static int AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE;
	static { 
		if(19 > Build.VERSION.SDK_INT) 
			AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE;
		else 
			AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE;
	}
	
	public static int AUDIOFOCUS_NONE;
	public static int AUDIOFOCUS_REQUEST_DELAYED;
	static { 
		if(26 > Build.VERSION.SDK_INT) { 
			AUDIOFOCUS_NONE = AudioManager.AUDIOFOCUS_NONE;
			AUDIOFOCUS_REQUEST_DELAYED = AudioManager.AUDIOFOCUS_REQUEST_DELAYED;
		} else {
			AUDIOFOCUS_NONE = AudioManager.AUDIOFOCUS_NONE; 
			AUDIOFOCUS_REQUEST_DELAYED = AudioManager.AUDIOFOCUS_REQUEST_DELAYED;
		}
	}

	public static AudioFocus create(AudioManager amanager, IFocusChangeListener listener) {
		if(26 > Build.VERSION.SDK_INT) 
			return new AudioFocusPre26API(amanager, listener);
		else
			return new AudioFocus26API(amanager, listener);
	}
	
	protected AudioFocus(AudioManager amanager, IFocusChangeListener listener) {
		mAudioManager = amanager;
		m_listener = listener;
	}
	
	public int getState() { return m_state; }
	
	public int getStreamType() { return m_streamType; }	
	
	/**
	 * A transient or duckable loss also returns false here, because only AUDIOFOCUS_GAIN counts.
	 */
	public boolean hasFocus(){
		if(m_state == AudioManager.AUDIOFOCUS_GAIN) return true;
		else return false; 
	}		
	/**
	 * On API 26+ STREAM_VOICE_CALL and STREAM_RING both map to voice-communication usage, so a
	 * focus held for one counts for the other.
	 */
	public boolean hasFocus(int streamType){
		if(m_state == AudioManager.AUDIOFOCUS_GAIN && sameStreams(streamType,m_streamType)) return true;
		else return false; 
	}	
	public abstract boolean sameStreams(int streamType1, int streamType2);
	
	protected abstract int requestAudioFocus_api(int streamType);
	
	protected abstract int releaseAudioFocus_api();
	
	/**
	 * If focus is already held for an equivalent stream, GAIN is returned with no system call;
	 * otherwise the old focus is released first so only one request is outstanding. Returns GAIN,
	 * REQUEST_FAILED or the delayed code.
	 */
	public int requestAudioFocus(int streamType){
		int ret;
		
		if (hasFocus()){
			if(sameStreams(streamType,m_streamType))
				return AudioManager.AUDIOFOCUS_GAIN;
			else
				releaseAudioFocus();
		}
		
		ret = requestAudioFocus_api(streamType);

		switch (ret) {
		case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
			m_state = AUDIOFOCUS_NONE; 
			return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
		// On success the caller gets AUDIOFOCUS_GAIN, not the GRANTED request code.
		case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
			m_streamType = streamType;
			m_state = AudioManager.AUDIOFOCUS_GAIN;
			return AudioManager.AUDIOFOCUS_GAIN;
		}
		
		// State is not NONE here, so hasFocus stays false while a later releaseAudioFocus still
		// abandons the pending request.
		if(ret == AUDIOFOCUS_REQUEST_DELAYED) {
			m_streamType = streamType;
			// focus is not held until the delayed gain arrives
			m_state = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT; 
			return ret;
		}
		
		// Any other result code is treated as failure, and the request is abandoned so no
		// registration is left behind.
		releaseAudioFocus_api();
		
		m_state = AUDIOFOCUS_NONE;
		
		return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
	}

	
	public void releaseAudioFocus() {
		// After a loss callback the state is a loss code rather than NONE, so release still
		// abandons focus.
		if(m_state != AUDIOFOCUS_NONE) {
			releaseAudioFocus_api();
			m_state = AUDIOFOCUS_NONE;
		}
	}

	
	@Override
	public void onAudioFocusChange(int focusChange) {
		// Loss codes are stored as received and a gain sets GAIN; any other code is only logged in
		// debug mode and is not forwarded.
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_LOSS:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:	
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			m_state = focusChange;
			break;
		case AudioManager.AUDIOFOCUS_GAIN:
			m_state = AudioManager.AUDIOFOCUS_GAIN;
			break;
		default:
			if(VCEngine.getConfig().isDebugAudio) { 
				AppLogger.i(TAG, "Unhandled focus transition " + focusChange);
			}
			return;
		}

		// Runs after m_state is updated, so the listener already sees the new getState().
		this.m_listener.onAudioFocusChange(focusChange);
	}

	/**
	 * Passes this object as the legacy focus listener, so system changes arrive in
	 * onAudioFocusChange; streams match only when they are equal.
	 */
	private static class AudioFocusPre26API extends AudioFocus {

		public AudioFocusPre26API(AudioManager amanager, IFocusChangeListener listener) {
			super(amanager, listener);
		}

		@Override
		protected int requestAudioFocus_api(int streamType) {
			return mAudioManager.requestAudioFocus(this,	streamType, AudioManager.AUDIOFOCUS_GAIN);
		}

		@Override protected int releaseAudioFocus_api() {
			return mAudioManager.abandonAudioFocus(this);	
		}
		
		@Override
		public boolean sameStreams(int streamType1, int streamType2) {
			return streamType1 == streamType2;
		}	
	}
	
	@RequiresApi(26)
	private static class AudioFocus26API extends AudioFocus {
		/**
		 * Kept because abandoning focus needs the same request object that was granted.
		 */
		private AudioFocusRequest m_focusRequest = null;

		public AudioFocus26API(AudioManager amanager, IFocusChangeListener listener) {
			super(amanager, listener);
		}
			
		@Override
		protected int requestAudioFocus_api(int streamType) {	
			final int usage = getUsageFromStreamType(streamType);
			final AudioAttributes playbackAttributes = 				
				new AudioAttributes.Builder()
					.setUsage(usage)
					.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
					.build();
			// Replaced on every request; the base request releases first when focus is held for a
			// different stream.
			m_focusRequest = 
					new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
					.setAudioAttributes(playbackAttributes)
					.setAcceptsDelayedFocusGain(false)
					.setOnAudioFocusChangeListener(this)
					.build();
			
			return mAudioManager.requestAudioFocus(m_focusRequest);
		}
	
		@Override protected int releaseAudioFocus_api() {
			// Clearing the field before abandoning makes a second call return GRANTED without a
			// system call.
			if(null != m_focusRequest) {
				AudioFocusRequest tmp = m_focusRequest;
				m_focusRequest = null;
				return mAudioManager.abandonAudioFocusRequest(tmp);	
			}
			return AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		}
		
		@Override
		public boolean sameStreams(int streamType1, int streamType2) {
			return streamType1 == streamType2 || getUsageFromStreamType(streamType1) == getUsageFromStreamType(streamType2);
		}
		
		private int getUsageFromStreamType(int streamType) {
			// STREAM_MUSIC maps to media usage and every other stream to voice communication.
			return  streamType == AudioManager.STREAM_MUSIC ? AudioAttributes.USAGE_MEDIA : AudioAttributes.USAGE_VOICE_COMMUNICATION;
		}
	}
}
