/*
 * Bridges the Java app to a native engine library through JNI: most members are native
 * declarations, and the Java bodies mainly turn enums into ints, pick overloads or gather data
 * before the native call. Start-up runs in order: loadNativeLibrary loads the shared library
 * unless the process already maps it, configureManager hands paths, ids and version to PrepareJni,
 * and startManager registers six callback objects and then opens the client. The only instance
 * state is the running flag, which startManager sets and Shutdown clears. Device properties go out
 * as a batch: reset the native list, add each non-empty name/value pair, then send the login or
 * conference set.
 */
package com.vc.jnilib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.Surface;

import com.vc.data.contacts.PeerConference;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.contacts.PhoneDescription;
import com.vc.data.enums.AutoLoginType;
import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.JniParticipantRole;
import com.vc.data.enums.JniRoleInquiryAnswer;
import com.vc.data.enums.LeruaStatus;
import com.vc.data.enums.Oboe;
import com.vc.data.preference.PreferencesManager;
import com.vc.hwlib.DeviceInfo;
import com.vc.hwlib.audio.AudioDeviceDescriptor;
import com.vc.hwlib.display.DeviceScreenInfo;
import com.vc.hwlib.video.CameraControl;
import com.vc.hwlib.video.CaptureMode;
import com.vc.hwlib.video.VideoDevice;
import com.vc.intent.EventJniStart;
import com.vc.jnilib.callbacks.ChatCallback;
import com.vc.jnilib.callbacks.CommandCallback;
import com.vc.jnilib.callbacks.ConferenceCallback;
import com.vc.jnilib.callbacks.ContactCallback;
import com.vc.jnilib.callbacks.LoginCallback;
import com.vc.jnilib.callbacks.TransportCallback;
import com.vc.jnilib.convention.IChatCallback;
import com.vc.jnilib.convention.ICommandCallback;
import com.vc.jnilib.convention.IConferenceCallback;
import com.vc.jnilib.convention.IContactCallback;
import com.vc.jnilib.convention.ILoginCallback;
import com.vc.jnilib.convention.ITransportCallback;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.jnilib.data.CallInfoJni;
import com.vc.jnilib.data.ContactGroupDescription;
import com.vc.jnilib.data.DeviceConfig;
import com.vc.jnilib.data.GfxLayout;
import com.vc.jnilib.data.URLProtocolForVisicall;
import com.vc.jnilib.data.VCodecDescriptor;
import com.vc.jnilib.data.VariantData;
import com.vc.listeners.CameraErrorsSender;
import com.vc.model.Participant;
import com.vc.model.VCEngine;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.PackageHelper;
import com.vc.utils.file.AppFilesHelper;
import com.vc.utils.log.AppLogger;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the app's JNI convention interface, so callers work with the interface while this
 * class owns the native entry points. Enum-typed overloads here are thin adapters: they pass
 * ordinals or explicit codes to private native methods of the same name.
 */
public class JniMethods implements JniMethodConvention
{
    private final static String TAG = JniMethods.class.getSimpleName();
    private final static boolean PRINT_LOG = false;
    private final static int JCF_UI_MODE_ANDROID_TV = 1;
    private final static int JCF_IS_EMULATOR = 2;
    /**
     * Prefix of the error text that loadNativeLibrary returns; the thrown message is appended
     * after ". ".
     */
    private final static String LOAD_NATIVE_LIBRARY_FAILED = "loadNativeLibrary() failed";
    /**
     * Base name given to System.loadLibrary, which maps it to the platform file name, "lib" + name
     * + ".so" on Android; isLibraryLoaded compares against that same file name.
     */
    private final static String LIB_NAME = "TrueConf";
	/**
	 * True only between a completed startManager and the next Shutdown; stopManager uses it to
	 * skip closing a client that was never opened.
	 */
	private boolean m_isRunning = false;

	/**
	 * Integer keys whose later entries are offsets from TrackCount: ScreenSharing is 1 + 1 = 2,
	 * Miracast is 1 + 2 = 3 and DisableDirectConnection is 1 + 3 = 4, so changing TrackCount
	 * shifts all three.
	 */
	private enum StateVar
	{
		/**
		 * Entries must stay in this order, because the later constructors read TrackCount.toInt(),
		 * and TrackCount must already be built when they run.
		 */
		Dummy(0), TrackCount(1), ScreenSharing(TrackCount.toInt() + 1), Miracast(TrackCount.toInt() + 2), DisableDirectConnection(TrackCount.toInt() + 3);

		private int value;

		private StateVar(int value)
		{
			this.value = value;
		}

		public int toInt()
		{
			return value;
		}
	}

	/**
	 * Explicit integer codes 0 to 3; toInt returns the stored code, not the ordinal, though here
	 * both match.
	 */
	private enum MiracastState
	{
		Disabled(0),
		Enabled(1),
		Casting(2),
		Silence(3);

		private int value;

		private MiracastState(int value)
		{
			this.value = value;
		}

		public int toInt()
		{
			return value;
		}
	}

	@Override
	public native void InitDeviceManager();

	@Override
	public native void ForceChatV1();

	@Override
	public native void SetTransportCallback(ITransportCallback cb);

	@Override
	public native void SetConferenceCallback(IConferenceCallback cb);

	@Override
	public native void SetContactCallback(IContactCallback cb);

	public native void SetChatCallback(IChatCallback cb);

	@Override
	public native void SetCommandCallback(ICommandCallback cb);

	@Override
	public native void SetLoginCallback(ILoginCallback cb);

	/**
	 * The four device-property natives form a staging protocol: ResetDeviceProperties clears the
	 * native list, AddDeviceProperty appends one name/value pair, and SendDevicePropertiesLogin or
	 * SendDevicePropertiesConf sends whatever has been added since the last reset.
	 */
	private native boolean AddDeviceProperty(String name, String value);

	private native boolean SendDevicePropertiesLogin();

	private native boolean SendDevicePropertiesConf();

	private native boolean ResetDeviceProperties();

	/**
	 * Builds the two candidate file paths inside nativeLibPath without checking that either
	 * exists: for libName "X" the first is libX.so and the second is libXv7a.so.
	 */
	private static Pair<File, File> getCustomNativeLibs(String nativeLibPath, String libName)
	{
		String libStr = "lib";
		File libDir = new File(nativeLibPath);
		File transportLib = new File(libDir, libStr + libName + ".so");
		File neonTransportLib = new File(libDir, libStr + libName + "v7a.so");

		return new Pair<File, File>(transportLib, neonTransportLib);
	}

	/**
	 * Returns the app's installed native library directory paired with LIB_NAME; it reads the
	 * context from VCEngine, so the engine's app info must already be set.
	 */
	private static Pair<String, String> getNativeLibPath()
	{
		Context ctx = VCEngine.appInfo().getAppCtx();

		String nativeLibPath = ctx.getApplicationInfo().nativeLibraryDir;

		return new Pair<>(nativeLibPath, LIB_NAME);
	}

	/**
	 * Returns null on success and an error string on failure, for example a throw with message "m"
	 * gives "loadNativeLibrary() failed. m". Only the library name from getNativeLibPath is used
	 * here; System.loadLibrary resolves the file itself. Catching Throwable covers
	 * UnsatisfiedLinkError and SecurityException, so a failed load never propagates to the caller.
	 */
	public static String loadNativeLibrary(boolean isNeon)
	{
		String commonLibName;
		AppLogger.i(TAG, "started native library loading");
		String error = LOAD_NATIVE_LIBRARY_FAILED;
		try
		{
			Pair<String, String> loadLibData = getNativeLibPath();

			commonLibName = loadLibData.second;

			// Skips System.loadLibrary when the process memory map already lists the library; that
			// branch only logs and is still reported as success.
			if (!isLibraryLoaded("lib" + commonLibName + ".so"))
				System.loadLibrary(commonLibName);
			else
			{
				AppLogger.e(TAG, "Library already loaded");
			}
			// Reached only when no exception occurred, so a null result means the library is in
			// memory.
			error = null;
		}
		catch (Throwable th)
		{
			String logHeader = "FAILED: error loading native library ";
			String errorMessage = th.getMessage();
			AppLogger.e(TAG, (logHeader + errorMessage));
			error = error + ". " + errorMessage;
		}
		return error;
	}

	/**
	 * Checks the process memory map for an already loaded shared library.
	 */
	private static boolean isLibraryLoaded(String libName)
	{
		// Reads /proc/<pid>/maps line by line and keeps the file name of each mapping that ends in
		// ".so"; a line ending in ".../lib/arm64/libX.so" contributes "libX.so". Matching is by
		// exact file name, so a different path to the same name also counts. Any I/O or parsing
		// exception makes the method report false, which lets the caller attempt a normal load.
		try
		{
			Set<String> libraries = new HashSet<String>();
			String mapsPath = "/proc/" + android.os.Process.myPid() + "/maps";
			BufferedReader reader = new BufferedReader(new FileReader(mapsPath));
			String line;
			while ((line = reader.readLine()) != null)
			{
				if (line.endsWith(".so"))
				{
					// The path is taken as everything after the last space, so it relies on the
					// maps format putting the path last on the line.
					int n = line.lastIndexOf(" ");
					File libFile = new File(line.substring(n + 1));
					libraries.add(libFile.getName());
					AppLogger.i(TAG, "In-memory library " + libFile.getName() + " " + line);
				}
			}
			reader.close();
			return libraries.contains(libName);
		}
		catch (Exception ignore)
		{
		}
		return false;
	}

	@Override
	public void configureManager()
	{
		// Collects the start parameters from app-wide helpers: files dir, external JNI dir, the
		// stored UUID from preferences, the version name, the asset manager, the SDK level, and
		// the Android TV mode flag, which goes into the last boolean parameter.
		Context appContext = VCEngine.appInfo().getAppCtx();
		PreferencesManager pm = new PreferencesManager(appContext);
		PrepareJni(appContext, AppFilesHelper.getAppFilesDirPath(), AppFilesHelper.getJniExternalStorageDirPath(), pm.getUUID(), PackageHelper.getVersionName(appContext, true),
				appContext.getAssets(), Build.VERSION.SDK_INT, ConfigurationHelper.isAndroidTvMode());
	}

	/**
	 * Logs finalization only in builds whose config is not marked as a store release, then defers
	 * to Object.finalize.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		if (!VCEngine.getConfig().isPlayMarketRelease)
		{
			AppLogger.i(TAG, "Finalize");
		}
		super.finalize();
	}

	@Override
	public void startManager()
	{
		// The callbacks are registered before the client opens, so no engine event is missed.
		Context ctx = VCEngine.appInfo().getAppCtx();
		// Each start creates fresh callback objects bound to the application context, so the
		// native side always holds the ones from the latest start.
		SetTransportCallback(new TransportCallback(ctx));
		SetLoginCallback(new LoginCallback(ctx));
		SetContactCallback(new ContactCallback(ctx));
		SetChatCallback(new ChatCallback(ctx));
		SetConferenceCallback(new ConferenceCallback(ctx));
		SetCommandCallback(new CommandCallback(ctx));
		OpenClient(true);
		// The flag is set after OpenClient returns, and the start event is posted after that, so
		// event subscribers already see isRunning() as true.
		m_isRunning = true;
		EventBus.getDefault().post(new EventJniStart());
	}

	@Override
	public void stopManager()
	{
		// Guards Shutdown so that stopping a manager that never started does not call CloseClient;
		// Shutdown itself has no such guard.
		if (m_isRunning)
			Shutdown();
	}

	@Override
	public boolean isRunning()
	{
		return m_isRunning;
	}

	@Override
	public void Shutdown()
	{
		// The flag is cleared before the native close, so anything that queries isRunning() while
		// CloseClient runs already sees false.
		m_isRunning = false;
		CloseClient();
	}

	/**
	 * Сохраняет параметры запуска в нативной части
	 *
	 * @param appPath Путь к файлам приложения
	 * @param extPath Путь к папке external
	 * @param version Версия приложения
	 */
	public native void PrepareJni(Context context, String appPath, String extPath, String guid, String version, Object asset_manager, int sdk, boolean bmp);

	private native int OpenClient(boolean start);

	private native void CloseClient();

	@Override
	public void SetNetworkTypeStack(int t, int sigStrength, int speed, int bars, boolean isRoaming, boolean hasNetworkInfo)
	{
        // Forwards all six network values unchanged to the public native SetNetworkType.
        SetNetworkType(t, sigStrength, speed, bars, isRoaming, hasNetworkInfo);
    }

    public native void SetNetworkType(int t, int sigStrength, int speed, int bars, boolean isRoaming, boolean hasNetworkInfo);

	@Override
	public native boolean DoesConferenceExist(String confId);

	@Override
	public native boolean ConnectLast();

	@Override
	public native boolean ConnectServer(String host, int port, boolean useHttp);

	@Override
	public native boolean ConnectService();

	@Override
	public native boolean ConnectSystem(String systemName);

	@Override
	public native int ConnectURI(String uri, boolean callConference);

	@Override
	public native void DisconnectServer();

	@Override
	public native boolean SetHttpProxy(String host, int port);

	@Override
	public native void SetHttpProxyAuthData(String name, String pass);

	@Override
	public native boolean LoginUser(String login, String password, boolean encryptPassword, boolean usePush);

	@Override
	public native boolean Logout(boolean keepPush, boolean resetp2p);

	@Override
	public native boolean InvitePeer(String peerId, boolean withPresentation);

	@Override
	public native boolean KickPeer(String peerId);

	@Override
	public native boolean AcceptPeer(String peerId);

	@Override
	public native boolean RejectPeer(String peerId);

	@Override
	public native boolean AddToContactList(String peerId);

	@Override
	public native boolean AddToContactList(String[] peerId);

	@Override
	public native boolean AddToContactList(String peerId, String displayName);

	@Override
	public native boolean AddToContactList(String[] peerId, String[] displayName);

	@Override
	public native boolean RemoveFromContactList(String peerId);

	@Override
	public native boolean BlockUser(String peerId, int blockType);

	@Override
	public native boolean UnblockUser(String peerId);

	@Override
	public native boolean AddToBanList(String peerId);

	@Override
	public native boolean RemoveFromBanList(String peerId);

    @Override
    public native boolean GetRotationLock();

	@Override
	public native boolean ContactGroupCreate(String groupName);

	@Override
	public native boolean ContactGroupRemove(int contactGroupId);

	@Override
	public native boolean ContactGroupRename(int contactGroupId, String groupName);

	@Override
	public native boolean ContactGroupAddPeer(int contactGroupId, String peerId);

	@Override
	public native boolean ContactGroupRemovePeer(int contactGroupId, String peerId);

	@Override
	public native ContactGroupDescription[] GetContactGroups(boolean withContacts);

	@Override
	public native long[] GetContactGroupIDs();

	@Override
	public native ContactGroupDescription GetContactGroup(long groupId);

	@Override
	public native int GetConferenceMaxParticipants();

	@Override
	public native String GetLoginSessionKey();

	@Override
	public native String GetDisplayName(String peerId);

	@Override
	public native void SetIMEI(String imei);

	@Override
	public native boolean FindUser(String firstName, String searchText, String email);

	@Override
	public native String GetLibraryAbi();

	@Override
	public native String GetLibraryBuild();

	@Override
	public void SendDeviceLoginProperties(boolean full)
	{
		// Starts from an empty native list so no pair left from an earlier conference or login
		// batch is sent with this one.
		ResetDeviceProperties();
		ArrayList<Pair<String, String>> itemList = new ArrayList<Pair<String, String>>();
		itemList.add(new Pair<String, String>("version", VCEngine.appInfo().getVersionName()));
		itemList.add(new Pair<String, String>("sys_conf", DeviceInfo.getUname()));
		itemList.add(new Pair<String, String>("Processor", DeviceInfo.readCPUinfo()));
		itemList.add(new Pair<String, String>("Architecture", DeviceInfo.getAbi()));
		itemList.add(new Pair<String, String>("Manufacturer", DeviceInfo.getDeviceManufacturer()));
		itemList.add(new Pair<String, String>("OEM name", DeviceInfo.DEVICE_MODEL));
		itemList.add(new Pair<String, String>("Platform name", DeviceInfo.DEVICE_PLATFORM));

		// The newline is appended to the network name here, so this value is never empty and
		// always passes the filter below, even when no network name is available.
		itemList.add(new Pair<String, String>("Network Info",VCEngine.getManagers().getAppLogic().getCheckNetworkHelper().getAvailableNetworkName() + "\n"));

		DeviceScreenInfo.DisplayInfo displayInfo = DeviceScreenInfo.getFullInfo();
		itemList.add(new Pair<String, String>("Screen Resolution", displayInfo.displaySize));
		itemList.add(new Pair<String, String>("Screen Real Resolution", displayInfo.displayRealSize));
		itemList.add(new Pair<String, String>("Screen DPI", String.valueOf(displayInfo.densityDpi)));
		itemList.add(new Pair<String, String>("Screen Info", displayInfo.displayFullInfo));

		String sndInfo = DeviceInfo.getAudioPropertiesAsString();
		itemList.add(new Pair<String, String>("Audio Capture", sndInfo));

		// Only a full report adds hardware configuration and ratings; the basic report still
		// carries version, CPU, screen, audio and camera data.
		if (full)
		{
			List<String> hwCapabilities = DeviceInfo.getHWCapabilities();
			itemList.add(new Pair<String, String>("Hardware Config", DeviceInfo.getModeInfo(false, hwCapabilities)));
			// System Rating comes from the third entry of the capability list, and the hardware
			// rating from the fourth, which is read only when the list has more than three
			// entries.
			itemList.add(new Pair<String, String>("System Rating", hwCapabilities.get(2)));
			if (hwCapabilities.size() > 3)
				itemList.add(new Pair<String, String>("System Rating Hardware", hwCapabilities.get(3)));
		}

		// The sndInfo variable is reused for the camera description; the audio value was already
		// copied into its pair above.
		sndInfo = DeviceInfo.getCamerasInfo(false);
		itemList.add(new Pair<String, String>("Video Capture", sndInfo));

		for (Pair<String, String> item : itemList)
		{
			// Logging happens before filtering, so entries with a null or empty part are logged
			// but never sent.
			if (VCEngine.getConfig().isShowSendServerProperties)
				AppLogger.e(TAG, "SendDeviceLoginProperties" + item.first + "=" + item.second);

			// Pairs with a null or empty name or value are skipped rather than sent as blanks; the
			// rest keep the order in which they were added.
			if (item.first == null || item.second == null || item.first.length() <= 0 || item.second.length() <= 0)
				continue;

			AddDeviceProperty(item.first, item.second);
		}

		// Sends the accumulated list as the login property set; nothing reaches the server until
		// this call.
		SendDevicePropertiesLogin();
	}

	@Override
	public void SendDeviceConfProperties(String lastconf, String rotationLock, String userrating)
	{
		// Same reset, add, send sequence as the login properties, but sent as the conference set.
		ResetDeviceProperties();

		ArrayList<Pair<String, String>> itemList = new ArrayList<Pair<String, String>>();

		itemList.add(new Pair<String, String>("OpenGL", DeviceInfo.getOpenGl()));
		// The "Duration " prefix means this value always passes the empty check: an empty lastconf
		// yields "Duration " and a null one yields "Duration null".
		itemList.add(new Pair<String, String>("Last Conf", "Duration " + lastconf));
		itemList.add(new Pair<String, String>("Camera auto rotation", rotationLock));
		itemList.add(new Pair<String, String>("user_rating", userrating));

		// Camera errors are added only when the collector returns non-empty text, so a clean
		// session sends no CameraErrors entry.
		String lastErrorsAny = CameraErrorsSender.pullLastErrors();
		if (lastErrorsAny != null && lastErrorsAny.length() > 0)
			itemList.add(new Pair<String, String>("CameraErrors", lastErrorsAny));

		for (Pair<String, String> item : itemList)
		{
			if (VCEngine.getConfig().isShowSendServerProperties)
				AppLogger.e(TAG, "SendDeviceConfProperties " + item.first + "=" + item.second);

			if (item.first == null || item.second == null || item.first.length() <= 0 || item.second.length() <= 0)
				continue;

			AddDeviceProperty(item.first, item.second);
		}

		// Sends the accumulated list as the conference property set.
		SendDevicePropertiesConf();
	}

	@Override
	public native String GetDomain();

	@Override
	public native String[] GetPeerList();

	@Override
	public native String[] GetBanList();

	@Override
	public native String[] GetSearchResults();

	@Override
	public native void Subscribe(ArrayList<String> peers, boolean enable);

	@Override
	public native int GetStatus(String peerId);

	@Override
	public native VariantData GetExtStatus(String peerId, String extStatusKey);

	@Override
	public native boolean SetStatus(String peerId, int status);

	@Override
	public native void SetExtStatus(String peerId, String extStatusKey, VariantData extStatusValue);

	@Override
	public native void SetExtStatusPM(String peerId, int partsMask);

	private native boolean SetMyLStatus(int status);

	@Override
	public boolean SetMyLStatus(LeruaStatus status)
	{
		// Passes the enum ordinal, so the native code depends on the declaration order of
		// LeruaStatus; reordering its constants changes the codes sent.
		return SetMyLStatus(status.ordinal());
	}

	@Override
	public native boolean ClearAllLStatuses();

	@Override
	public native int GetLStatus(String peerId);

	@Override
	public native String GetFirstName(String peerId);

	@Override
	public native String GetLastName(String peerId);

	@Override
	public native String GetPhone(String peerId);

	@Override
	public native String GetCompany(String peerId);

	@Override
	public native String GetPeerId(String email);

	@Override
	public native boolean ChangePassword(String profileId, String oldPassword, String newPassword, boolean encryptPassword);

	@Override
	public native boolean SaveProfile(String peerId, String displayName, String firstName, String lastName, String company, String phone);

	@Override
	public boolean InitAudioEngine(boolean isPlayer, Oboe.Api api, int systemId, int deviceType, int stream, int sampleRate)
	{
		// The Oboe API choice crosses JNI as its ordinal, so the enum order must match the native
		// numbering.
		return InitAudioEngine(isPlayer, api.ordinal(), systemId, deviceType, stream, sampleRate);
	}

	private native boolean InitAudioEngine(boolean isPlayer, int api, int systemId, int deviceType, int stream, int sampleRate);

	@Override
	public Oboe.State GetAudioState(Oboe.Direction dir)
	{
		// Output maps to the native is_play flag true and any other direction to false; the
		// returned int is converted back through Oboe.State.FromInt.
		return Oboe.State.FromInt(GetAudioState(dir == Oboe.Direction.Output));
	}

	private native int GetAudioState(boolean is_play);

	@Override
	public void SetAudioMute(Oboe.Direction dir, boolean isOn)
	{
		// Same direction mapping as GetAudioState: only Output selects the playback side.
		SetAudioMute(dir == Oboe.Direction.Output, isOn);
	}

	private native void SetAudioMute(boolean is_play, boolean on);

	@Override
	public boolean GetAudioMute(Oboe.Direction dir)
	{
		return GetAudioMute(dir == Oboe.Direction.Output);
	}

	private native boolean GetAudioMute(boolean is_play);

	@Override
	public native boolean StartAudioDevice(boolean isPlayer);

	@Override
	public native void StopAudioDevice(boolean isPlayer);

	@Override
	public native void DestroyAudioDevice(boolean is_play);

	@Override
	public native void AudioSessionDone();

	@Override
	public native boolean AcceptRecordRequest(String peerId);

	@Override
	public native boolean RejectRecordRequest(String peerId);

	@Override
	public native boolean SendMyExternalContacts(String[] phones);

	@Override
	public native String GetHardwareCapabilities();

	@Override
	public AutoLoginType GetAutoLoginType()
	{
		// The native int is mapped to the enum through AutoLoginType.getType, so unknown codes are
		// handled by that lookup.
		return AutoLoginType.getType(GetAutoLoginType_i());
	}

	private native int GetAutoLoginType_i();

	@Override
	public native boolean MakeConferenceRoom(int conference_type, boolean is_private, String[] peer_ids, String conference_name, String password, boolean no_video, boolean no_audio, boolean no_rec, boolean no_music, boolean is_multistream);

	@Override
	public native boolean InviteAccept();

	@Override
	public native boolean InviteRequest(String peerId);

	@Override
	public native boolean InvitePeerIds(String[] peers, boolean presentation);

	@Override
	public boolean AnswerRole(String peerId, JniParticipantRole participantRole, JniRoleInquiryAnswer answer)
	{
		// Both the role and the answer are sent as ordinals, so the order of both enums is part of
		// the native contract.
		return AnswerRole(peerId, participantRole.ordinal(), answer.ordinal());
	}

	private native boolean AnswerRole(String peerId, int participantRole, int answer);

	@Override
	public boolean HangupStack(boolean complete)
	{
		// Logs every frame of the current thread's stack at info level before hanging up, which
		// records which code path asked for the hangup; the first frames are getStackTrace and
		// this method itself.
		StackTraceElement[] Stack = Thread.currentThread().getStackTrace();
		for (StackTraceElement Element : Stack)
		{
			AppLogger.i(TAG, Element.toString());
		}

		return Hangup(complete);
	}

	public native boolean Hangup(boolean complete);

	@Override
	public native boolean OnVideoRecordReady21_YUV_420_888(ByteBuffer frameBufferY, int pixelStrideY, int rowStrideY, ByteBuffer frameBufferU, int pixelStrideU,
														   int rowStrideU, ByteBuffer frameBufferV, int pixelStrideV, int rowStrideV, int width, int height,
														   int format, int orientation, boolean isFrontCamera);

	@Override
	public native boolean OnVideoScreenImageReady(ByteBuffer frame, int width, int height, int pixelStride, int rowStride, int format);

	@Override
	public native boolean OnDoubleVideoRecordReady(ByteBuffer frameCam, int camSizeWidth, int camSizeHeight, ByteBuffer frameScr, int scrSizeWidth, int scrSizeHeight,
												   int camRowStride, float camAlpha, float scrAlpha, boolean canUseScreenDevice, boolean usesSpecialTrick,
												   int rotation, int camPixStride, int scrPixStride);

	@Override
	public native ArrayList<PeerDescription> UpdateContactList(ArrayList<PeerDescription> peers);

	@Override
	public native ArrayList<PeerDescription> UpdateContactList(ArrayList<PeerDescription> peers, int partsMask);

	@Override
	public native ArrayList<PhoneDescription> GetPhoneList(String peerId, ArrayList<PhoneDescription> phones);

	@Override
	public boolean IsInBanListWithLog(String peerId)
	{
		// Forwards the peer id unchanged to the public native IsInBanList and returns its answer.
		return IsInBanList(peerId);
	}

	public native boolean IsInBanList(String peerId);

	@Override
	public int[] GetConferenceTypes()
	{
		// Returns a new three-element array on each call, in the order all-to-all, one-to-all,
		// role, so callers may modify it freely.
		int[] allowedConf = new int[3];
		allowedConf[0] = ConferenceType.ALL2ALL.toInt();
		allowedConf[1] = ConferenceType.ONE2ALL.toInt();
		allowedConf[2] = ConferenceType.ROLE.toInt();
		return allowedConf;
	}

	@Override
	public native int GetConferencePeerLimit(int type);

	@Override
	public native int GetConferenceRolePublic();

	@Override
	public native int JoinConference(String conferenceId);

	@Override
	public native boolean JoinWithPassword(String conferenceId, String password);

	@Override
	public native boolean SetUiCapabilites(boolean isChatOpen, boolean isAutoJoinEnabled, boolean isShowUserList, boolean isShowInviteList);

	@Override
	public native boolean UpdateConferencePeerList(ArrayList<PeerConference> conf_contacts);

	@Override
	public native boolean IsDebug();

	@Override
	public native boolean InviteToPodium(String peerId);

	@Override
	public native boolean KickFromPodium(String peerId);

	@Override
	public native void SetHardwareCapabilites(int batteryTemperature, int batteryPercentage, boolean isCharging);

	@Override
	public native void SetBuiltinNS(boolean on);

	@Override
	public native void SetSenderLevel(int value);

	private native void SetCurrentVideoDevice(VideoDevice cam, int cause);

	/**
	 * Device-change setters here all follow one pattern: the cause enum crosses JNI as its
	 * ordinal, so DeviceChangingCause order must match the native values.
	 */
	@Override
	public void SetCurrentVideoDevice(VideoDevice cam, DeviceConfig.DeviceChangingCause cause)
	{
		SetCurrentVideoDevice(cam, cause.ordinal());
	}

	private native void SetCurrentAudioInputDevice(AudioDeviceDescriptor audio_device, int cause);

	@Override
	public void SetCurrentAudioInputDevice(AudioDeviceDescriptor audio_device, DeviceConfig.DeviceChangingCause cause)
	{
		SetCurrentAudioInputDevice(audio_device, cause.ordinal());
	}

	private native void SetCurrentAudioOutputDevice(AudioDeviceDescriptor audio_device, int cause);

	@Override
	public void SetCurrentAudioOutputDevice(AudioDeviceDescriptor audio_device, DeviceConfig.DeviceChangingCause cause)
	{
		SetCurrentAudioOutputDevice(audio_device, cause.ordinal());
	}

	/**
	 * The private native receives the same on flag plus the cause ordinal produced by the public
	 * overload below.
	 */
	private native void SetVideoEnabledState(boolean on, int cause);

	@Override
	public void SetVideoEnabledState(boolean on, DeviceConfig.DeviceChangingCause cause)
	{
		SetVideoEnabledState(on, cause.ordinal());
	}

	private native void SetAudioInputEnabledState(boolean on, int cause);

	@Override
	public void SetAudioInputEnabledState(boolean on, DeviceConfig.DeviceChangingCause cause)
	{
		SetAudioInputEnabledState(on, cause.ordinal());
	}

	private native void SetAudioOutputEnabledState(boolean on, int cause);

	@Override
	public void SetAudioOutputEnabledState(boolean on, DeviceConfig.DeviceChangingCause cause)
	{
		SetAudioOutputEnabledState(on, cause.ordinal());
	}

	@Override
	public native void AudioEchoTune(int delayMs);

	@Override
	public native void SetEchoCancel(boolean aec);

	@Override
	public native boolean SetRegId(String peerId, String regId, boolean unregister);

	@Override
	public native String GetShortPeerId(String peer);

	@Override
	public native boolean AddToExternalContactList(String firstName, String lastName);

	@Override
	public native boolean AddToExternalContactList(String[] firstName, String[] lastName);

	@Override
	public native boolean RemoveFromExternalContactList(String lastName);

	@Override
	public native boolean SetMyStatus(int status);

	@Override
	public native boolean UpdateStatus(int state, String status_text, VariantData custom_status);

	@Override
	public native Participant GetRoleInfo(String peerId);

	@Override
	public native boolean GotoPodium();

	@Override
	public native boolean LeaveFromPodium();

	@Override
	public native boolean SayReplica(boolean enable);

	@Override
	public native boolean SetPeerDisplayName(String peerId, String guestName);

	@Override
	public native int SetMediaCodecs(VCodecDescriptor[] codecs, int hwEncStep, boolean maxWindowGeometry);

	@Override
	public native boolean SetDefaultAvatar(byte[] picture);

	@Override
	public native boolean SetMyPicture(byte[] picture);

	@Override
	public native byte[] GetMyPicture();

	@Override
	public native boolean WipeMyPicture();

	@Override
	public byte[] StackGetPicture(String peerId, boolean highQuality)
	{
        // Forwards to the public native GetPicture with the same peer id and quality flag.
        return GetPicture(peerId, highQuality);
    }

	public native byte[] GetPicture(String peerId, boolean highQuality);

	@Override
	public native float GetRating();

	@Override
	public native void UpdateRating();

	@Override
	public native int[] GetBandwidthPair(int type);

	@Override
	public native void SetForceDisableDirectConnection(boolean disable);

	@Override
	public native String GetTariffName();

	@Override
	public native void SetProximity(boolean near);

	@Override
	public native void SetThumbnail(String peerId, int width, int height, byte[] picture);

	@Override
	public native byte[] GetThumbnail(String peerId, int width, int height);

	@Override
	public native boolean MakeCallP2P(String peer_id, boolean video);

	@Override
	public URLProtocolForVisicall ParseVisicallUri(String uri)
	{
		// The native parser fills this object; on failure it also holds the error text and
		// position used in the log below.
		URLProtocolForVisicall result = new URLProtocolForVisicall();

		// On a parse failure the method logs the error, its position and the full URI on a new
		// line, then returns null, so callers must check for null before reading fields.
		if (!ParseVisicallUri_native(uri, result))
		{
			StringBuilder err_str = new StringBuilder();
			err_str.append("Error parsing uri: ");
			err_str.append(result.strError());
			err_str.append(" at pos ");
			err_str.append(result.getErrorPos());
			err_str.append("\n");
			err_str.append(uri);
			AppLogger.e(TAG, err_str.toString());
			return null;
		}
		return result;
	}

	/**
	 * Writes the parsed fields into dst and returns whether parsing succeeded.
	 */
	private native boolean ParseVisicallUri_native(String uri, URLProtocolForVisicall dst);

	@Override
	public native void SetHardwareVideoEncode(int codec, boolean hardware);

	@Override
	public native void SetHardwareVideoDecode(int codec, boolean hardware);

	@Override
	public native void SetVideoParams(boolean testMode, int inputWidth, int inputHeight, int outputWidth, int outputHeight, int inputFps, int outputFps, int inputBitrate, int outputBitrate, int videoLevel, int videoLevelGroup, int cpuUsage, int deadline);

	@Override
	public native boolean SlideShowPlay(String url, String format, String description, int width, int height, int size, int slideNumber, int slideCount, String password);

	@Override
	public native boolean SlideShowStop(String href);

	@Override
	public native boolean SendCommandExpertMode(String peerId, boolean enabled);

	@Override
	public native boolean SendCommandRotate(String peerId, int angle);

	@Override
	public native boolean SendCommandCameraFlash(String peerId, boolean enabled);

	@Override
	public native boolean SendCommandShowTarget(String peerId, int centerX, int centerY);

	@Override
	public native void SetCameraModes(ArrayList<CaptureMode> modes, boolean useBestCapture);

	@Override
	public native void SetScreenSharingMode(boolean enabled);

	@Override
	public native int GetCameraPreviewSizeIndex();

	@Override
	public native void BeginDisplayEnumerate(); // start collecting the
	// resolution-list

	@Override
	public native void PushDisplayMode(int width, int height, float freq); // add
	// new
	// resolution
	// to
	// the
	// resolution-list

	@Override
	public native void EndDisplayEnumerate(); // end collecting the
	// resolution-list

	@Override
	public native void StartEchoDebug(String path);

	@Override
	public native void StopEchoDebug();

	@Override
	public Map LastCallsGetCount(int conf, int status)
	{
		ArrayList<String> peerIds = new ArrayList<>();
		// The native call fills peerIds and returns a parallel array of counts, so index i of both
		// refers to the same peer.
		int[] ints = LastCallsGetCount_2arr(peerIds, conf, status);
		// Returns null, not an empty map, when the native side gives no array or an empty one.
		if (ints == null || ints.length == 0)
			return null;
		int len = ints.length;
		// A length mismatch means the two native outputs cannot be paired, so it fails loudly
		// instead of building a partial map.
		if (len != peerIds.size())
			throw new IllegalStateException("Int arr len " + len + " peerIds len " + peerIds.size());

		Map<String, Integer> map = new HashMap<>(len);
		// Builds the map by index, for example ids ["a","b"] with counts [3,1] give {a=3, b=1}; a
		// repeated id keeps its last count.
		for (int i = 0 ; i < len ; i++)
			map.put(peerIds.get(i), ints[i]);
		return map;
	}

	private native int[] LastCallsGetCount_2arr(ArrayList<String> outPeerIds, int conf, int status);

	@Override
	public native CallInfoJni[] LastCallsGetList(int conf, int status);

	@Override
	public native CallInfoJni[] LastCallsGetList(String key, int conf, int status);

	@Override
	public native void LastCallsClear();

	@Override
	public native void LastCallsSetReadDone(String peerId);

	@Override
	public native void LastCallsSetReadDone(long callId);

	@Override
	public void LastCallsSetReadDoneAll()
	{
		// The cast selects the String overload explicitly, so the native side receives a null peer
		// id rather than a call id.
		LastCallsSetReadDone((String) null);
	}

	@Override
	public native void SetVADPageEnabled(boolean enabled);

	@Override
	public native void SwipePage(boolean isNext);

	@Override
	public native void SetSelectionMode(boolean enabled);

	@Override
	public native void SetCustomPage(GfxLayout gfxLayout);

	@Override
	public native void RemoveCustomPage(int pageNumber);

	@Override
	public native void ShowPage(int pageNumber, int payload);

	@Override
	public native void ZoomUser();

	@Override
	public native void UnzoomUser();

	/**
	 * Camera zoom/focus command.
	 *
	 * @param cmd_idx CameraControl value
	 */
	private native void ZoomControl(int cmd_idx);

	@Override
	public void ZoomControl(CameraControl cmd)
	{
		// Sends the command's own ToInt code, not its ordinal, so reordering CameraControl does
		// not change the native value.
		ZoomControl(cmd.ToInt());
	}

	private native int srvDiscoveryCreateRequest(String domain, int timeout, int type);

	@Override
	public int srvDiscoveryDnsCreateReq(String domain, int timeout, boolean checkConnectivity)
	{
		// DNS discovery passes the host-check code (2) when checkConnectivity is true and 0
		// otherwise, together with the domain and timeout.
		return srvDiscoveryCreateRequest(domain, timeout, checkConnectivity ? DISCOVERY_CHECK_HOSTS : 0);
	}

	/**
	 * Type codes passed as the third argument of srvDiscoveryCreateRequest; DNS requests use
	 * CHECK_HOSTS or 0, and multicast requests use MULTICAST.
	 */
	private final static int DISCOVERY_MULTICAST = 1;
	private final static int DISCOVERY_CHECK_HOSTS = 2;

	@Override
	public int srvDiscoveryMcastCreateReq(int timeout)
	{
		// Multicast discovery passes no domain and type code 1; the int returned comes straight
		// from the native request creation.
		return srvDiscoveryCreateRequest(null, timeout, DISCOVERY_MULTICAST);
	}

	@Override
	public native boolean srvDiscoveryStart(int taskId);

	@Override
	public native void srvDiscoveryStop(int taskId);

	/**
	 * The four Surface calls pass the main render surface's lifecycle to native code; the Selfview
	 * variants below take the same arguments for the selfview surface.
	 */
	@Override
	public native void SurfaceCreated(Surface surface);

	@Override
	public native void SurfaceChanged(Surface surface, int format, int width, int height, boolean isLandscape);

	@Override
	public native void SurfaceRedrawNeeded(Surface surface);

	@Override
	public native void SurfaceDestroyed(Surface surface);

	@Override
	public native void SelfviewSurfaceCreated(Surface surface);

	@Override
	public native void SelfviewSurfaceChanged(Surface surface, int format, int width, int height, boolean isLandscape);

	@Override
	public native void SelfviewSurfaceRedrawNeeded(Surface surface);

	@Override
	public native void SelfviewSurfaceDestroyed(Surface surface);

	@Override
	public native void OnResume();

	@Override
	public native void OnPause();

	@Override
	public native boolean VadSelectorEnable(boolean enable);

	@Override
	public native boolean QueryPin(String peerId, boolean to_pin);

	@Override
	public native void SetRenderColors(Color bg, Color fg);

	@Override
	public native void SetPeerTitle(String nick, Bitmap picture);

	@Override
	public native int GetMidColor(Bitmap bitmap);

	/**
	 * Performs blur of the source bitmap.
	 *
	 * @param original source to blur
	 * @param radius   blur radius
	 * @return blurred copy of source
	 */
	@Override
	public native Bitmap BlurBitmap(Bitmap original, int radius);

	private native void SetRenderPerformance(int mode, boolean paused);

	@Override
	public void SetRenderPerformance(RenderPerformance mode, boolean paused) {
		// The render mode crosses JNI as its ordinal, so the RenderPerformance order must match
		// the native modes.
		SetRenderPerformance(mode.ordinal(), paused);
	}

	@Override
	public native void SetSelfviewPosition(int x, int y, boolean animate);

	@Override
	public native void SetSelfviewMode(int mode);

	@Override
	public native void SetSelfviewScale(float scale);

	@Override
	public native void SetSelfviewMoveSpeed(float speed);

	@Override
	public native void SetSelfviewBlurBackground(boolean enabled);

	@Override
	public native void SetSelfviewMirrored(boolean isMirrored);

	@Override
	public native void RequestSelfviewSize();

	@Override
	public native Bitmap GetSelfviewBitmap();

	@Override
	public void ClearSelection()
	{
		SetSelectedUser("");
	}

	@Override
	public native void SetSelectedUser(int pageNumber, int userIndex);

	@Override
	public native void SetSelectedUser(String userName);

	@Override
	public native void MoveSelection(int direction);

	@Override
	public native void SetDrawVAD(boolean enable);

	@Override
	public native void SetPipMode(boolean inPip);

	@Override
	public native String RemoveInstance(String insName);

	@Override
	public native boolean ProcessMotionEvent(MotionEvent event);

	@Override
	public native int GetCMRFlags();
}
