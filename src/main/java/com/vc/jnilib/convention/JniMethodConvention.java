package com.vc.jnilib.convention;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.Surface;

import com.vc.data.contacts.PeerConference;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.contacts.PhoneDescription;
import com.vc.data.enums.AutoLoginType;
import com.vc.data.enums.JniParticipantRole;
import com.vc.data.enums.JniRoleInquiryAnswer;
import com.vc.data.enums.LeruaStatus;
import com.vc.data.enums.Oboe;
import com.vc.hwlib.audio.AudioDeviceDescriptor;
import com.vc.hwlib.video.CameraControl;
import com.vc.hwlib.video.CaptureMode;
import com.vc.hwlib.video.VideoDevice;
import com.vc.interfaces.IManagers;
import com.vc.jnilib.data.CallInfoJni;
import com.vc.jnilib.data.ContactGroupDescription;
import com.vc.jnilib.data.DeviceConfig;
import com.vc.jnilib.data.GfxLayout;
import com.vc.jnilib.data.URLProtocolForVisicall;
import com.vc.jnilib.data.VCodecDescriptor;
import com.vc.jnilib.data.VariantData;
import com.vc.model.Participant;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;

/**
 * Methods implemented by the native library.
 */
public interface JniMethodConvention extends IManagers
{
	/*
	 * =================
	 *  CONNECTION SECTION
	 * =================
	 */

	void SetNetworkTypeStack(int types, int stack_timeout, int attempts_per_stack,
				 int ipv6_timeout, boolean use_ipv6, boolean ssl_only);

	//Checks needed conference
	boolean DoesConferenceExist(String meetingId);

	/**
	 * ConnectURI returns an int code rather than a boolean like the other Connect calls, so don't
	 * test its result as a flag.
	 */
	boolean ConnectLast();
	boolean ConnectServer(String host, int port, boolean secured);
	boolean ConnectService();
	boolean ConnectSystem(String param);
	int ConnectURI(String protoUri, boolean keepConf);

	void DisconnectServer();

	/**
	* Set custom proxy settings for a HTTP proxy server
	* @param host
	* @param port
	* @return true if successful
	 */
	boolean SetHttpProxy(String host, int port);
	void SetHttpProxyAuthData(String login, String password);

	//LOGIN/LOGOUT SECTION
	boolean LoginUser(String login, String password, boolean encryptPassword, boolean usePush);
	boolean Logout(boolean terminate, boolean wait);

	/**
	 * These four overloads share one name and are bound only by their parameter types. Changing
	 * any signature breaks its native binding.
	 */
	boolean AddToContactList(String peer);
	boolean AddToContactList(String[] peers);
	boolean AddToContactList(String peer, String groups);
	boolean AddToContactList(String[] peers, String[] groups);
	boolean RemoveFromContactList(String peer);

	// BAN LIST MANAGEMENT
	boolean BlockUser(String peer, int type); // second param: type of blocking
	boolean UnblockUser(String peer);
	boolean AddToBanList(String peer);
	boolean RemoveFromBanList(String peer);

	// MANAGE PRIVATE CONTACTS
	boolean AddToExternalContactList(String email, String name);
	/**
	 * The array overload takes names first and emails second, the reverse of the single-entry
	 * overload's (email, name).
	 */
	boolean AddToExternalContactList (String[] names, String[] emails);
	boolean RemoveFromExternalContactList(String dstEmail);
	boolean SendMyExternalContacts(String[] contacts);

	// CONTROL MY STATUS
	boolean SetMyStatus(int status);
	boolean UpdateStatus(int status, String appName, VariantData extStatus);

	boolean GetRotationLock();

	// GROUP MANAGEMENT
	boolean ContactGroupCreate(String name);
	boolean ContactGroupRemove(int id);
	boolean ContactGroupRename(int id, String name);
	boolean ContactGroupAddPeer(int contactGroupId, String peerId);
	boolean ContactGroupRemovePeer(int contactGroupId, String peerId);

	// GET GROUP(S) INFO
	/**
	 * Gets contact group descriptions.
	 * @param topLevelOnly if true, nested groups are not returned
	 * @return contact group descriptions
	 */
	ContactGroupDescription[] GetContactGroups(boolean topLevelOnly);

	/**
	 * Gets IDs of contact groups
	 * @return group IDs
	 */
	long[] GetContactGroupIDs();


	ContactGroupDescription GetContactGroup(long id);
	/**
	 *	CALLBACKS REGISTRATION
	 */
	void SetTransportCallback (ITransportCallback localCallback);
	void SetConferenceCallback (IConferenceCallback localCallback);
	void SetContactCallback (IContactCallback localCallback);
	void SetCommandCallback (ICommandCallback localCallback);
	void SetLoginCallback (ILoginCallback localCallback);

	/*
	Setting app return and get params for JniMethods
	*/
	int GetConferenceMaxParticipants();
	String GetLoginSessionKey();


	String GetDisplayName (String userID);

	void SetIMEI(String imei);

    /**
	 * Find user ID from its name and server.
	 * @param firstName
	 * @param searchText
	 * @param email
	 * @return operation result
	 */
	boolean FindUser(String firstName, String searchText, String email);

	/*
	* Get library mode and version
	*/
	String GetLibraryAbi();
	String GetLibraryBuild();

	/*
	* Send device props after login
	*/
	void SendDeviceLoginProperties(boolean usePush);

	/*
	* Send device props
	*/
	void SendDeviceConfProperties(String name, String manufacturer, String model);

	/*
	* Change password and confirm
	*/
	boolean ChangePassword(String profileId, String oldPassword, String newPassword, boolean encryptPassword);

	/*
	* Save new user props
	*/
	boolean SaveProfile(String peerId, String displayName, String firstName, String lastName, String company, String phone);

	/*
	* =================
	*  MEDIA SECTION
	* =================
	*/

	//Oboe audio support
	boolean InitAudioEngine(boolean isPlayer, Oboe.Api api, int systemId, int deviceType, int stream, int sampleRate);

	Oboe.State GetAudioState(Oboe.Direction direction);
	void SetAudioMute(Oboe.Direction direction, boolean mute);
	boolean GetAudioMute(Oboe.Direction direction);
	boolean StartAudioDevice(boolean isPlayer);
	void StopAudioDevice(boolean isPlayer);
	void DestroyAudioDevice(boolean isRecording);
	/*
	* Signals the core that the audio session is done
	*/
	void AudioSessionDone();

	/*
	* Answer a record request
	*/
	boolean AcceptRecordRequest(String callFromId);
	boolean RejectRecordRequest(String callFromId);

	/*
	* =================
	*  MODERATION SECTION
	* =================
	*/

	String GetHardwareCapabilities();
	/*
	 * Return already used type for AutoLogin
	 */
	AutoLoginType GetAutoLoginType();
	/*
	 * Return used domain
	 */
	String GetDomain();
	/*
	 * Return peers from contact list
	 */
	String[] GetPeerList();
	/*
	 * Return peers from ban list
	 */
	String[] GetBanList();
	/*
	 * Return peers from search
	 */
	String[] GetSearchResults();
	/**
	 * Subscribe on user's events
	 * @param contacts
	 * @param add
	 */
	void Subscribe(ArrayList<String> contacts, boolean add);
	/**
	 * Get status of a user
	 * @param userId
	 * @return contact status
	 */
	int GetStatus(String userId);
	/**
	 * Get extended status of a user
	 * @param userId
	 * @param status_name
	 * @return contact extended status
	 */
	VariantData GetExtStatus(String userId, String status_name);
	/**
	 * Set status for userId
	 * @param userId
	 * @param status
	 * @return contact status result
	 */
	boolean SetStatus(String userId, int status);
	/**
	 * Set extended status for userId
	 * @param userId
	 * @param status_name
	 * @param arguments
	 */
	void SetExtStatus(String userId, String status_name, VariantData arguments);
	/**
	 * Set extended status for a channel
	 * @param channelID
	 * @param timestamp
	 */
	void SetExtStatusPM(String channelID, int timestamp);
	/**
	 * Set my manual status
	 * @param status
	 * @return system status
	 */
	boolean SetMyLStatus(LeruaStatus status);
	/**
	 * Clear all my L statuses
	 * @return system status
	 */
	boolean ClearAllLStatuses();
	/**
	 * Get L status of a user
	 * @param userId
	 * @return status
	 */
	int GetLStatus(String userId);

	String GetFirstName(String userId);
	String GetLastName(String userId);
	String GetCompany(String userId);
	String GetPhone(String userId);
	String GetPeerId(String email);



	/**
	 * Return list with peer info from local cache
	 * @param peerIds
	 * @return local copies of contacts
	 */
	ArrayList<PeerDescription> UpdateContactList(ArrayList<PeerDescription> peerIds);

	/**
	 * Return list with peer info from local cache
	 * @param peerIds
	 * @param flag
	 * @return local copies of contacts
	 */
	ArrayList<PeerDescription> UpdateContactList(ArrayList<PeerDescription> peerIds, int flag);

	/**
	 * Return list with peer phones from local cache
	 * @param userId
	 * @return local copies of phones
	 */
	ArrayList<PhoneDescription> GetPhoneList (String userId, ArrayList<PhoneDescription> localCachePhones);
	/**
	 * Fill conference list with informational peer data
	 * @param peers
	 * @return boolean operation's result
	 */
	boolean UpdateConferencePeerList(ArrayList<PeerConference> peers);

	// STACK SETTINGS
	boolean IsInBanListWithLog(String peer);

	int[] GetBandwidthPair(int r_idx);

	/**
	 * Set true to forcibly relay streams.
	 */
	void SetForceDisableDirectConnection(boolean disableDirect);

	void SetScreenSharingMode(boolean enable);

	void SurfaceCreated(Surface surface);
	void SurfaceChanged(Surface surface, int format, int width, int height, boolean isLandscape);
	void SurfaceRedrawNeeded(Surface surface);
	void SurfaceDestroyed(Surface surface);

	void SelfviewSurfaceCreated(Surface surface);
	void SelfviewSurfaceChanged(Surface surface, int format, int width, int height, boolean isLandscape);
	void SelfviewSurfaceRedrawNeeded(Surface surface);
	void SelfviewSurfaceDestroyed(Surface surface);

	/**
	 * These are plain int constants rather than an enum, so any int compiles where a mode is
	 * expected. The declared values run 0 to 2.
	 */
	int SELFVIEW_NONE = 0;
	int SELFVIEW_NORMAL = 1;
	int SELFVIEW_FULL = 2;


	void OnResume();
	void OnPause();

	void SetHardwareCapabilites(int batteryTemperature, int batteryPercentage, boolean isCharging);

	/**
	 * Enables/disables the built-in noise suppressor.
	 */
	void SetBuiltinNS(boolean state);

	/**
	 * Sets sender audio level.
	 */
	void SetSenderLevel(int level);

	void SetCurrentVideoDevice(VideoDevice device, DeviceConfig.DeviceChangingCause cause);
	void SetCurrentAudioInputDevice(AudioDeviceDescriptor device, DeviceConfig.DeviceChangingCause cause);
	void SetCurrentAudioOutputDevice(AudioDeviceDescriptor device, DeviceConfig.DeviceChangingCause cause);

	void SetVideoEnabledState(boolean state, DeviceConfig.DeviceChangingCause cause);
	void SetAudioInputEnabledState(boolean state, DeviceConfig.DeviceChangingCause cause);
	void SetAudioOutputEnabledState(boolean state, DeviceConfig.DeviceChangingCause cause);

	/** Sets the echo canceller delay.
	 * @param delayMs delay in ms
	 */
	void AudioEchoTune(int delayMs);

	/** Enables/disables the echo canceller.
	 *
	 * @param state Change echo canceller state.
	 */
	void SetEchoCancel(boolean state);

	/**
	 * Saves push registration params to core.
	 * @param peerId
	 * @param regId - push token
	 * @param unregister
	 * @return
	 */
	boolean SetRegId(String peerId, String regId, boolean unregister);

	boolean SetUiCapabilites(boolean isChatOpen, boolean isAutoJoinEnabled, boolean isShowUserList, boolean isShowInviteList);
	/**
	 * The three YUV_420_888 planes arrive separately, each with its own row and pixel stride, so
	 * the planes need not be tightly packed. For example, a pixel stride of 2 means only every
	 * other byte in that buffer belongs to the plane.
	 */
	boolean OnVideoRecordReady21_YUV_420_888(ByteBuffer frameBufferY, int pixelStrideY, int rowStrideY, ByteBuffer frameBufferU, int pixelStrideU, int rowStrideU, ByteBuffer frameBufferV, int pixelStrideV, int rowStrideV, int width, int height, int format, int orientation, boolean isFrontCamera);
	boolean OnVideoScreenImageReady(ByteBuffer rbga_bytes, int width, int height, int pixelStride, int rowStride, int format);
	boolean OnDoubleVideoRecordReady(ByteBuffer buffer, int width, int height, ByteBuffer splash_buffer, int splash_width, int splash_height, int offset, float xScale, float yScale, boolean part, boolean lastPart, int format, int deviceMode, int rotation);

	/*
	 * =================
	 *  CONFERENCE SECTION
	 * =================
	 */


	// CONFERENCE CREATION
	// Queries core for conference types available for current user/account.
	int[] GetConferenceTypes();
	int GetConferencePeerLimit(int type);
	int GetConferenceRolePublic();

	// MAKE CALL
	/**
	 * Makes a call with one user
	 */
	boolean MakeCallP2P(String peerId, boolean video_enabled);

	/**
	 * Makes a conference room
	 *
	 * @param conference_type - call type
	 * @param is_private
	 * @param peer_ids - list of peers to invite
	 * @param conference_name - conference caption
	 * @param password - conference password
	 * @param no_video
	 * @param no_audio
	 * @param no_rec
	 * @param no_music
	 * @param is_multistream
	 * @return
	 */
	boolean MakeConferenceRoom(int conference_type, boolean is_private, String[] peer_ids, String conference_name, String password, boolean no_video, boolean no_audio, boolean no_rec, boolean no_music, boolean is_multistream);

	// ACCEPT/REJECT INVITE
	boolean InviteAccept();
	boolean InviteRequest(String peerId);

	boolean InvitePeerIds(String[] peerIds, boolean isAudio);

	boolean AnswerRole(String peerId, JniParticipantRole participantRole, JniRoleInquiryAnswer answer);

	boolean HangupStack(boolean isAux);
	/**
	 * Conference join
	 * @param conferenceId
	 * @return error
	 */
	int JoinConference(String conferenceId);

	/**
	 * Conference join with password
	 *
	 * @param conferenceId
	 * @param password
	 * @return result
	 */
	boolean JoinWithPassword(String conferenceId, String password);

	// ACCEPT/REJECT CALL
	/**
	 * @param peerId
	 * @param isAux
	 * @return result
	 */
	boolean InvitePeer(String peerId, boolean isAux);

	boolean KickPeer(String peerId);

	boolean AcceptPeer(String peerId);

	boolean RejectPeer(String peerId);


	boolean IsDebug();

	boolean InviteToPodium(String peerId);

	boolean KickFromPodium(String peerId);

	String GetShortPeerId(String peerId);

	Participant GetRoleInfo(String peerId);

	boolean GotoPodium();

	boolean LeaveFromPodium();


	boolean SayReplica(boolean isViewer);

	boolean SetPeerDisplayName(String peerId, String displayName);

	int SetMediaCodecs(VCodecDescriptor[] codecs, int hwEncStep, boolean maxWindowGeometry);


	boolean SetDefaultAvatar(byte[] pixels);

	boolean SetMyPicture(byte[] rgba_bytes);

	byte[] GetMyPicture();

	boolean WipeMyPicture();

	byte[] StackGetPicture(String peerId, boolean isGroupChat);

	float GetRating();

	void UpdateRating();

	String GetTariffName();


	void SetProximity(boolean is_near);

	void SetThumbnail(String peerId, int width, int height, byte[] picture);
	byte[] GetThumbnail(String peerId, int width, int height);

	URLProtocolForVisicall ParseVisicallUri(String visicalUrl);

	void SetHardwareVideoEncode(int codec, boolean supported);
	void SetHardwareVideoDecode(int codec, boolean supported);

	/**
	 * This takes thirteen positional values, twelve of them ints in a row. A swapped pair compiles
	 * silently, so match the order exactly.
	 */
	void SetVideoParams(boolean testMode ,int inputWidth ,int inputHeight ,int outputWidth ,int outputHeight ,int inputFps ,int outputFps ,int inputBitrate ,int outputBitrate ,int videoLevel ,int videoLevelGroup, int cpuUsage, int deadline);

	/**
	 * width, height, size, slideNumber and slideCount are five adjacent ints. A swapped
	 * pair still compiles.
	 */
	boolean SlideShowPlay(String url, String format, String description, int width, int height, int size, int slideNumber, int slideCount, String password);
	boolean SlideShowStop(String slideShowId);
	boolean SendCommandExpertMode(String peerId, boolean enable);

	boolean SendCommandRotate(String peerId, int rotation);

	boolean SendCommandCameraFlash (String peer, boolean useFlash);

	boolean SendCommandShowTarget (String peer, int posX, int posY);

	void SetCameraModes(ArrayList<CaptureMode> modes, boolean isFinal);

	int GetCameraPreviewSizeIndex();

	// Add display modes
	void BeginDisplayEnumerate();
	void PushDisplayMode(int width, int height, float rate);
	void EndDisplayEnumerate();

	void StartEchoDebug(String filename);
	void StopEchoDebug();


	/*
	*	LAST CALLS COUNTERS
	*	@param int - 'direction'
	*	@param int - 'count'
	*	@return counters with event types
	 */
	Map LastCallsGetCount(int direction, int count);
	/**
	*	RETURN LIMITED NUMBER OF LAST CALLS
	* 	@param int - 'lastMessageID'
	*	@param int - 'callsLimit' - limit of elements per request
	 */
	CallInfoJni[] LastCallsGetList(int lastMessageID, int callsLimit);
	CallInfoJni[] LastCallsGetList(String peerId, int lastMessageID, int callsLimit);
	void LastCallsClear();
	/**
	 * An int argument widens to long and picks this overload. A String picks the per-peer overload
	 * below.
	 */
	void LastCallsSetReadDone(long messageID);
	void LastCallsSetReadDone(String peerId);
	void LastCallsSetReadDoneAll();

	void SetVADPageEnabled(boolean enable);

	void SwipePage(boolean left);

	void SetSelectionMode(boolean enable);
	void SetCustomPage(GfxLayout gfxLayout);
	void RemoveCustomPage(int gfxLayoutId);

	void ShowPage(int gfxLayoutId, int options);
    void ZoomUser();
    void UnzoomUser();
    void ZoomControl(CameraControl action);

	/**
	 * The int returned by a create call is the requestID that srvDiscoveryStart and
	 * srvDiscoveryStop take.
	 */
	int srvDiscoveryDnsCreateReq(String name, int port, boolean srv);

	int srvDiscoveryMcastCreateReq(int port);

	boolean srvDiscoveryStart(int requestID);

	void srvDiscoveryStop(int requestID);

	String RemoveInstance(String instance);

	/**
	 * This is redeclared from IManagers, which it overrides.
	 */
	@Override
	boolean isRunning();
	void Shutdown();
    /**
     * Initializes the device manager
     */
    void InitDeviceManager();
    /**
     * Forces use of chat v1
     */
    void ForceChatV1();

	boolean VadSelectorEnable(boolean enable);

    boolean QueryPin(String peerId, boolean to_pin);

	void SetRenderColors(Color background, Color foreground);
    void SetPeerTitle(String peer, Bitmap cachedAvatar);
    int GetMidColor(Bitmap bmp);
    Bitmap BlurBitmap(Bitmap origin, int strength);
    /**
     * This takes the enum directly. RenderPerformance.FromInt converts a raw int and maps unknown
     * values to notDefined.
     */
    void SetRenderPerformance(RenderPerformance level, boolean isSharing);
    void SetSelfviewPosition(int corner, int margins, boolean isLand);
    void SetSelfviewMode(int mode);
    void SetSelfviewScale(float scale);
    void SetSelfviewMoveSpeed(float speedPxSec);
    void SetSelfviewBlurBackground(boolean blur);
    void SetSelfviewMirrored(boolean mirrored);
    void RequestSelfviewSize();
    Bitmap GetSelfviewBitmap();
    void ClearSelection();
    void SetSelectedUser(int x, int y); //use this with surface xy
    void SetSelectedUser(String fakeId);
    /**
     * The static modifier adds nothing, since interface fields are already public static final.
     * The values start at 1, so 0 matches no direction.
     */
    static int MOVE_LEFT = 1;
    static int MOVE_RIGHT = 2;
    static int MOVE_UP = 3;
    static int MOVE_DOWN = 4;
    void MoveSelection(int direction);
    void SetDrawVAD(boolean isEnabled);
    void SetPipMode(boolean isEnabled);

	/**
	 * Request id 0 carries this name. It is the same int id type used by the discovery create,
	 * start and stop calls and by OnSrvDiscoveryDone.
	 */
	int DISCOVERY_BADREQID = 0;

	boolean ProcessMotionEvent(MotionEvent event);

	/**
	 * FromInt maps ints by ordinal, so declaration order is the int encoding. Inserting or
	 * reordering constants shifts every value after that point.
	 */
	enum RenderPerformance {
		low,     // 0
		medium,  // 1
		normal,  // 2
		notDefined; // 3

		/**
		 * values() returns a new array on each call, so it is cached once here. The array is
		 * private so callers cannot change the shared mapping.
		 */
		private static RenderPerformance cache[] = values();
		public static RenderPerformance FromInt(int value) {
			// Any int outside 0..cache.length-1 falls back to notDefined. For example, FromInt(2)
			// is normal, while FromInt(-1) and FromInt(7) are notDefined, and FromInt(3) is
			// notDefined too.
			return (value >= 0 && value < cache.length) ? cache[value] : notDefined;
		}
	}

	int GetCMRFlags();
}
