/*
 * Declares the conference-side callback contract: invite, join, accept and reject outcomes,
 * conference creation and deletion, role and pin events, device status and device-change commands,
 * and active-speaker and filter state. Only GetString and GetStringArg return values, so the
 * implementer hands text for a numeric id back to the caller; every other method returns nothing.
 */
package com.vc.jnilib.convention;

import android.graphics.Bitmap;

import com.vc.jnilib.data.DeviceStatus;
import com.vc.jnilib.data.VariantData;

/**
 * Interface for conference callbacks invoked from native code.
 */
public interface IConferenceCallback {

	String REG_TAG = "com.trueconf.videochat.VSJActivityConferenceHelper";

	/*
	 *	CONFERENCE CONTROL
	 */
	void OnInviteSent (String fromId);
	void OnInviteReceived (String peerId, String dn, String conferenceName, int conferenceType, boolean conferenceAudio, boolean startedWithAudioOnly);
	void OnRequestInviteReceived(String peerId);
	void OnRequestInviteSent(String peerId);
	void OnRegistrationInfoReceived(String url);

	/**
	 * Differs from OnConferenceDeleted in that its int is named cause rather than result.
	 */
	void OnConferenceDeletedWithCause(String conferenceId, int cause);
	void OnConferenceDeleted(String namedConferenceId, int result);

	void OnJoinUrlUpdated(String url);

	void OnConferenceCreated(String confName, int conferenceType, int result);
	/**
	 * It has four adjacent String parameters and two adjacent booleans, so a swapped pair of
	 * either still compiles.
	 */
	void OnConferenceJoinResult(String namedConferenceId, String confName, String confPassword, String join_url, int conferenceType, int result, boolean autoselectorSupportedByServer, boolean autoselectorOnByServer, int tshMode);
	void OnListenersFilterChanged(int myRole);
	void OnAcceptSent(String peerId, String namedConferenceid);
	void OnJoinReceived(String namedConferenceId, String normalizedIntPart, String displayName, String conferenceHost);
	void OnAcceptReceived(String confId, String usersDisplayName);
	void OnRejectReceived(String peerId, String displayName, int cause);
	/**
	 * role, role_event_type and role_inquiry_answer are three adjacent ints, and OnPinEvent takes
	 * role_event_type and role_inquiry_answer as well.
	 */
	void OnRoleEventOccured(String account, int role, int role_event_type, int role_inquiry_answer, Bitmap bitmap);
	/**
	 * Invoked when the media handshake is done.
	 */
	void OnMediaHandshakeReady();

	// AUX callbacks
	String GetString(int id); // Returns a string for the given id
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
	void CmdChangeDevice(String conferenceId, int deviceType, int cause);
	/**
	 * deviceType, deviceId and volume are three adjacent ints, so a swapped pair still compiles.
	 */
	void CmdSetDeviceState(String conferenceId, int deviceType, int deviceId, int volume, boolean muteFlag, int valueVisibleChanged);


	void OnVadSelectorChanged(boolean enabled);
	void OnPinEvent(String peerId, int role_event_type, int role_inquiry_answer, boolean is_operation_disabled);

	void SetVideoFilterState(String peerId, boolean active);
	void SetAudioFilterState(String peerId, boolean active);
}
