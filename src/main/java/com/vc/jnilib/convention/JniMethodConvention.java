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
	boolean LoginUser(String username, String password, boolean sldap, boolean useCache);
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
	boolean ContactGroupAddPeer(int id, String peerId);
	boolean ContactGroupRemovePeer(int id, String peerId);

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
	 * @param userName
	 * @param domain
	 * @param disclose
	 * @return operation result
	 */
	boolean FindUser(String userName, String domain, String disclose);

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
	boolean ChangePassword(String oldPassword, String newPassword, String passworConfirmation, boolean cancelOldSessions);

	/*
	* Save new user props
	*/
	boolean SaveProfile(String firstName, String lastName, String organizationName, String organizationUnit, String chatToken, String pushToken);

	/*
	* =================
	*  MEDIA SECTION
	* =================
	*/

	//Oboe audio support
	boolean InitAudioEngine(boolean proConferences, Oboe.Api api, int sampleRate, int channels, int framesPerBurst, int sharingMode);

	Oboe.State GetAudioState(Oboe.Direction direction);
	void SetAudioMute(Oboe.Direction direction, boolean mute);
	boolean GetAudioMute(Oboe.Direction direction);
	boolean StartAudioDevice(boolean isRecording);
	void StopAudioDevice(boolean isRecording);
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
	void SurfaceChanged(Surface surface, int format, int width, int height, boolean isVisible);
	void SurfaceRedrawNeeded(Surface surface);
	void SurfaceDestroyed(Surface surface);

	void SelfviewSurfaceCreated(Surface surface);
	void SelfviewSurfaceChanged(Surface surface, int format, int width, int height, boolean isVisible);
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

	void SetHardwareCapabilites(int type, int mask, boolean performance_hint);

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
	 * @param freezService
	 * @param regID - push token
	 * @param useSdk
	 * @return
	 */
	boolean SetRegId(String freezService, String regID, boolean useSdk);

	boolean SetUiCapabilites(boolean allowScreenSharing, boolean useInittiateChat, boolean useInitiateVideo, boolean initiateConference);
	/**
	 * The three YUV_420_888 planes arrive separately, each with its own row and pixel stride, so
	 * the planes need not be tightly packed. For example, a pixel stride of 2 means only every
	 * other byte in that buffer belongs to the plane.
	 */
	boolean OnVideoRecordReady21_YUV_420_888(ByteBuffer frameBufferY, int rowStrideY, int pixelStrideY, ByteBuffer frameBufferU, int rowStrideU, int pixelStrideU, ByteBuffer frameBufferV, int rowStrideV, int pixelStrideV, int deviceMode, int width, int height, int rotation, boolean frontCamera);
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
	 * @param initiator_role
	 * @param peers - list of peers to invite
	 * @param caption - conference caption
	 * @param password - conference password
	 * @param approve_u
	 * @param approve_v
	 * @param approve_m
	 * @param b_private
	 * @param usePassword
	 * @return
	 */
	boolean MakeConferenceRoom(int conference_type, boolean initiator_role, String[] peers, String caption, String password, boolean approve_u, boolean approve_v, boolean approve_m, boolean b_private, boolean usePassword);

	// ACCEPT/REJECT INVITE
	boolean InviteAccept();
	boolean InviteRequest(String conferenceId);

	boolean InvitePeerIds(String[] peerIds, boolean isAudio);

	boolean AnswerRole(String conferenceId, JniParticipantRole role, JniRoleInquiryAnswer answer);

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

	int SetMediaCodecs(VCodecDescriptor[] codecs, int num, boolean need_default);


	boolean SetDefaultAvatar(byte[] pixels);

	boolean SetMyPicture(byte[] rgba_bytes);

	byte[] GetMyPicture();

	boolean WipeMyPicture();

	byte[] StackGetPicture(String peerId, boolean isGroupChat);

	float GetRating();

	void UpdateRating();

	String GetTariffName();


	void SetProximity(boolean is_near);

	void SetThumbnail(String peerId, int tagId, int content_type, byte[] thumbnail_bytes);
	byte[] GetThumbnail(String peerId, int tagId, int content_type);

	URLProtocolForVisicall ParseVisicallUri(String visicalUrl);

	void SetHardwareVideoEncode(int codec, boolean supported);
	void SetHardwareVideoDecode(int codec, boolean supported);

	/**
	 * This takes thirteen positional values, twelve of them ints in a row. A swapped pair compiles
	 * silently, so match the order exactly.
	 */
	void SetVideoParams(boolean forceIFrame ,int width ,int height ,int bitrate ,int gop ,int iq ,int pq ,int qLevel ,int minKbps ,int maxKbps ,int keyFrame, int framesInSecond, int framesInSecond1);

	/**
	 * currentPage, totalPages, fieldWidth, fieldHeight and zoom are five adjacent ints. A swapped
	 * pair still compiles.
	 */
	boolean SlideShowPlay(String peerId, String slideShowId, String FileName, int currentPage, int totalPages, int fieldWidth, int fieldHeight, int zoom, String password);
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
