/*
 * Plain holder describing one sound to play: resource id, ringing and call flags, and whether to
 * turn the speaker off. loopCount, playOnBluetooth and vibrate stay mutable so callers can adjust
 * them after construction.
 */
package com.vc.data.struct;

public class AudioTask
{
	public final int resId;
	public final boolean ringing;
	public final boolean audioCall;
	public final boolean incoming;
	public final boolean turnOffSpeaker;
	public int loopCount = 0;
	/**
	 * Neither constructor sets a path, so it is always null here.
	 */
	public final String path;
	public boolean playOnBluetooth = false;
	public boolean vibrate = false;

	public void SetPlayOnBluetooth(boolean pob)
	{
		this.playOnBluetooth = pob;
	}

	public AudioTask(int resIdentifier, boolean ringingNeeded, boolean micPhoneMode, boolean isCallFromCallHistory, boolean turnOffVoiceSpeaker)
	{
		resId = resIdentifier;
		ringing = ringingNeeded;
		audioCall = micPhoneMode;
		incoming = isCallFromCallHistory;
		path = null;
		turnOffSpeaker = turnOffVoiceSpeaker;
	}

	/**
	 * Non-call variant: incoming and audioCall are fixed to false.
	 */
	public AudioTask(int resIdentifier, boolean ringingNeeded, boolean turnOffVoiceSpeaker)
	{
		resId = resIdentifier;
		path = null;
		ringing = ringingNeeded;
		incoming = false;
		audioCall = false;
		turnOffSpeaker = turnOffVoiceSpeaker;
	}
}
