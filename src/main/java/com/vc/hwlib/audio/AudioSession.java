/*
 * Couples an audio device descriptor with a direction, an Oboe API and a stream number.
 * createInput and createOutput pick the subclass, which at construction computes
 * echoCancelRequired on the device params from the device's input or output type. Run state and
 * mute are not stored here: each call goes to the JNI manager, keyed by direction.
 */
package com.vc.hwlib.audio;

import com.vc.data.AudioDeviceConstants;
import com.vc.data.enums.Oboe;
import com.vc.model.VCEngine;

/**
 * Represents an audio session with the device, what stream,
 * what param, what oboe api
 */
class AudioSession
{
	protected final AudioDeviceDescriptor m_device;
	private final Oboe.Direction m_direction;
	private Oboe.Api m_oboeApi = Oboe.Api.Unspecified;
	/**
	 * Integer.MIN_VALUE marks that no stream has been given, which is the case after the
	 * direction-only constructor until setStream is called.
	 */
	private int m_stream = Integer.MIN_VALUE;

	public static AudioSession createInput(AudioDeviceDescriptor device, Oboe.Api api, int stream) { 
		return new AudioSessionInput(device, api, stream); 
	}
	
	public static AudioSession createOutput(AudioDeviceDescriptor device, Oboe.Api api, int stream) {
		return new AudioSessionOutput(device, api, stream); 
	}
	
	/**
	 * Builds a fresh descriptor and leaves the API Unspecified, and does not call updateDevParams.
	 */
	AudioSession(Oboe.Direction direction) {
		m_direction = direction;
		m_device = new AudioDeviceDescriptor();
	}

	AudioSession(Oboe.Direction direction, AudioDeviceDescriptor device, Oboe.Api api, int stream) {
		m_device = device;
		m_direction = direction;
		m_oboeApi = api;
		m_stream = stream;
	}

	public AudioDeviceDescriptor device() { return m_device; }
	public final Oboe.Direction getDirection() { return m_direction; }
	/**
	 * True when the device reports input or output capability, whatever this session's direction.
	 */
	public final boolean isOk() { return m_device.isInput() || m_device.isOutput(); }
	public final boolean isPlayer() { return m_direction == Oboe.Direction.Output; }
	public final int getStream() { return m_stream; }
	public final Oboe.Api getOboeApi() { return m_oboeApi; }
	
	public AudioDeviceDescriptor.DevParams getParams() { return m_device.getParams(); }
	/**
	 * No-op in the base; the subclasses recompute the echo-cancel flag, so call it again after the
	 * device type changes.
	 */
	public void updateDevParams() {}
	
	/**
	 * Queried from native code on each call, so all sessions with the same direction see the same
	 * run state and mute.
	 */
	public final Oboe.State getRunState() {	return VCEngine.getManagers().getAppLogic().getJniManager().GetAudioState(m_direction);	}	
	public final boolean getMute() { return VCEngine.getManagers().getAppLogic().getJniManager().GetAudioMute(m_direction); }
	public final void setMute(boolean mute) { VCEngine.getManagers().getAppLogic().getJniManager().SetAudioMute(m_direction, mute); }
	public final boolean isUsable() { AudioDeviceDescriptor.DevParams p = getParams(); return p.isOk(); }
	
	public final void setStream(int stream) { m_stream = stream; }
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Stream: ").append(m_stream).append(" ").append(m_device.toString());
		return sb.toString();
	}
	
	private static class AudioSessionInput extends AudioSession
	{
		AudioSessionInput(AudioDeviceDescriptor device, Oboe.Api api, int stream) { 
			super(Oboe.Direction.Input, device, api, stream); 
			// Runs after super() has assigned m_device, so the echo-cancel flag is written to the
			// params the descriptor returns.
			updateDevParams();
		} 

		@Override
		public AudioDeviceDescriptor.DevParams getParams() {
			return m_device.getParams();
		}
	
		@Override
		public void updateDevParams() { 
			// Uses the device's input type; the output subclass uses the output type.
			m_device.getParams().echoCancelRequired = AudioDeviceConstants.isEchoCancelRequiredOnInput(m_device.getTypeIn().toInt());
		}
	}
	
	private static class AudioSessionOutput extends AudioSession
	{
		AudioSessionOutput(AudioDeviceDescriptor device, Oboe .Api api, int stream) {
			super(Oboe.Direction.Output, device, api, stream);
			updateDevParams();
		}

		@Override
		public AudioDeviceDescriptor.DevParams getParams() {
			return m_device.getParams();
		}
		
		@Override
		public void updateDevParams() {
			// Same rule as the input session, with the output type and the output-side echo-cancel
			// check.
			m_device.getParams().echoCancelRequired = AudioDeviceConstants.isEchoCancelRequiredOnOutput(m_device.getTypeOut().toInt());
		}
	}
}
