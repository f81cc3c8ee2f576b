package com.vc.jnilib.convention;

import android.graphics.Bitmap;

import com.vc.jnilib.data.DeviceStatus;
import com.vc.jnilib.data.VariantData;

/**
 * Interface for conference callbacks invoked from native code.
 */
public interface IConferenceCallback {

	/**
	 * This is an implicitly static final constant, shared by all implementers.
	 */
	String REG_TAG = "com.trueconf.videochat.VSJActivityConferenceHelper";

	/*
	 *	CONFERENCE CONTROL
	 */
	void OnInviteSent (String fromId);
	/**
	 * Native code calls these methods by name and parameter types. A rename or signature change
	 * surfaces only at runtime.
	 */
	void OnInviteReceived (String peerId, String conferenceId, String conferenceName, int role, boolean isAudio, boolean hasActiveCall);
	void OnRequestInviteReceived(String peerId);
	void OnRequestInviteSent(String peerId);
	void OnRegistrationInfoReceived(String url);

	/**
	 * Deletion is reported through two separate callbacks, one carrying a cause and one a type.
	 * Implementers must provide both.
	 */
	void OnConferenceDeletedWithCause(String peerId, int cause);
	void OnConferenceDeleted(String peerId, int type);

	void OnJoinUrlUpdated(String url);

	void OnConferenceCreated(String peerId, int index, int myRole);
	/**
	 * There are six adjacent string and int parameters here. Swapping two of the same type still
	 * compiles, so keep this exact order.
	 */
	void OnConferenceJoinResult(String conferenceId, String guestId, String ownerDisplayName, String name, int result, int role, boolean connected, boolean isCallback, int confType);
	void OnListenersFilterChanged(int myRole);
	void OnAcceptSent(String confId, String userId);
	void OnJoinReceived(String confId, String confDisplayName, String userId, String usersDisplayName);
	void OnAcceptReceived(String confId, String usersDisplayName);
	void OnRejectReceived(String confId, String usersDisplayName, int reason);
	void OnRoleEventOccured(String userId, int role, int type, int what, Bitmap avatarBmp);
	/**
	 * Invoked when the media handshake is done.
	 */
	void OnMediaHandshakeReady();

	// AUX callbacks
	String GetString(int id); // Returns a string for the given id
	/**
	 * Unlike most callbacks here, GetString and GetStringArg return a value to the native caller,
	 * so they must always return something.
	 */
	String GetStringArg(int id, String[] args); // Returns a formatted string for the given id
	void OnConferencePeersUpdated();

	void OnExtStatusArrived(String peerId, String[] names, VariantData[] values);
	void OnConferenceUsersClicked(boolean paused);
	void SetCameraCaptureMode(int captureMode);

	void OnActiveSpeakerChanged(String[] userIds);

	/*
	 * Device event and new device status notifications/commands
	 */

	void OnDeviceStatusReceived(DeviceStatus deviceStatus);
	void CmdChangeDevice(String fromId, int device, int state);
	void CmdSetDeviceState(String fromId, int devce, int type, int index, boolean state, int flag);


	void OnVadSelectorChanged(boolean enabled);
	void OnPinEvent(String peerId, int state, int field, boolean active_speaker);

	void SetVideoFilterState(String peerId, boolean active);
	void SetAudioFilterState(String peerId, boolean active);
}
