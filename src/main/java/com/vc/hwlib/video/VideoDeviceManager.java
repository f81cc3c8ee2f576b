/*
 * Tracks the video capture devices (Camera2 cameras, HDMI input and, while the UVC context is
 * active, USB video devices), picks the current one and decides when it captures. Public entry
 * points and the EventBus main-thread handlers pass their arguments to native static Queue
 * methods, with causes turned into ordinals, and the Private methods hold the matching state
 * changes. Starting the current device needs the video switch on, no audio-only call, no screen
 * sharing and a current device, and most callers also require an active session or capture.
 * UpdateDeviceList rebuilds the shared device list and notifies listeners only when it actually
 * changed.
 */
package com.vc.hwlib.video;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.vc.data.preference.PreferencesManager;
import com.vc.gui.activities.SettingsHoneycomb;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.gui.notification.util.IntentBuilder;
import com.vc.hwlib.DeviceInfo;
import com.vc.hwlib.display.DeviceScreenInfo;
import com.vc.intent.EventAudioCallStateChanged;
import com.vc.intent.EventCmdChangeCamera;
import com.vc.intent.EventCmdSetCameraState;
import com.vc.intent.EventPhoneStateChanged;
import com.vc.intent.EventUSBDeviceAllowed;
import com.vc.intent.EventUVCFoundUSBMic;
import com.vc.intent.EventVideoDeviceCaptureBegun;
import com.vc.intent.EventVideoDeviceConnected;
import com.vc.intent.EventVideoDeviceError;
import com.vc.intent.EventVideoDeviceList;
import com.vc.intent.EventVideoDeviceListChanged;
import com.vc.intent.EventVideoDeviceStarted;
import com.vc.intent.EventVideoDeviceStopped;
import com.vc.intent.EventVideoManagerState;
import com.vc.jnilib.SendStatesToJniHelper;
import com.vc.jnilib.data.DeviceConfig.DeviceChangingCause;
import com.vc.listeners.PhoneStateChangeHandler;
import com.vc.model.VCEngine;
import com.vc.utils.UsbDeviceHelper;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * One instance is kept in s_Instance. Register subscribes it to EventBus so that its
 * onEventMainThread handlers receive phone, call, command and device events.
 */
public class VideoDeviceManager
{
	/**
	 * Action string registered for cameraPlugBroadcastReceiver, which only logs the actions it
	 * receives.
	 */
	private static final String UT33_CAMERA_PLUG_INTENT = "android.intent.action.CAMERA_PLUG";
	private final static String LOG_TAG = "VideoDeviceManager";
	
	/**
	 * Every known device in discovery order. Indices into this list are what SwitchToCamera,
	 * GetCurrentVideoDeviceIndex and the device-list events use, so removing an entry shifts the
	 * indices of every later device.
	 */
	private final ArrayList<VideoDevice> m_DeviceList = new ArrayList<VideoDevice>();
	/**
	 * Holds devices reported started by a successful EventVideoDeviceStarted. Entries leave on a
	 * failed start, an error, a disconnect, a removal or ClearDevices. CheckToContinueVideoCapture
	 * treats an empty list as meaning nothing is running.
	 */
	private final ArrayList<VideoDevice> m_ActiveDevices = new ArrayList<VideoDevice>();
	/**
	 * Snapshot of m_ActiveDevices taken by PauseAll and replayed by ResumeAll. It is replaced
	 * rather than filled in place, so the field is not final. While it is non-empty,
	 * SetVideoEnabledInternal does not restart the current device.
	 */
	private ArrayList<VideoDevice> m_StoredDevices = new ArrayList<VideoDevice>();
	/**
	 * Unique ids of USB devices whose permission was refused. AddVideoDevice and CheckUsbDevices
	 * skip these ids until a detach removes them. Because this is a list, each contains check is a
	 * linear scan.
	 */
	private final ArrayList<String> m_DeniedDevices = new ArrayList<String>();
	/**
	 * Camera2 ids that CheckCameraApiDevices skips. ClearDevices empties the set.
	 */
	private final Set<String> m_IgnoredDevices = new HashSet<String>();
	/**
	 * Unique id of the USB device whose attach triggered the last scan. When permission for it is
	 * granted, StartNewDevice starts it at once and the field is reset to empty.
	 */
	private String m_JustAttached = "";
	/**
	 * Main-looper handler created by Register and set to null by Unregister. It is used for the
	 * delayed list rebuild and for posting permission requests.
	 */
	private Handler m_MainHandler;
	private VideoDevice m_CurrentDevice;
	private UsbManager m_USBmanager;
	private boolean m_CameraPermissionGranted = false;
	private boolean m_UVCInitialised = false;
	/**
	 * Marked volatile so that a write from one thread is seen by other threads. It gates
	 * CheckPermissions so that only one USB permission request is outstanding at a time.
	 */
	private volatile boolean m_RequestSent = false;
	/**
	 * Holds the stored video switch. GetVideoEnabled also needs permission and a non-empty list,
	 * so the switch and the effective state can differ.
	 */
	private boolean m_VideoEnabled = false;
	private boolean m_SessionStarted = false;
	private boolean m_AudioOnlyCall = false;
	private boolean m_CaptureStarted = false;
	private boolean m_ScreenSharingMode = false;
	private boolean m_LibUvcAllowed = false;
	private boolean m_FaceProximity = false;
	/**
	 * Effective video state saved when a phone call begins and reapplied when the call ends.
	 */
	private boolean m_VideoStateBeforeCollapse = false;
	/**
	 * Last orientation given to SetScreenOrientationPrivate, or -1 if there has been none. It is
	 * reapplied when camera permission is granted, because the devices are rediscovered at that
	 * point.
	 */
	private int m_StoredOrientation = -1;
	private Camera2Wrapper m_Camera2Wrapper;

	private final SendStatesToJniHelper m_JNIUpdater = new SendStatesToJniHelper();
	private static final String ACTION_USB_PERMISSION = "com.trueconf.USB_PERMISSION";

	public VideoDeviceManager()
	{
		m_Camera2Wrapper = new Camera2Wrapper();
	}

	private static VideoDeviceManager s_Instance = null;

	/**
	 * Returns the single instance, creating it on the first call.
	 */
	public static VideoDeviceManager Instance()
	{
		if (s_Instance == null)
		{
			s_Instance = new VideoDeviceManager();
		}

		return s_Instance;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private Context GetContext()
	{
		// May return null. SetScreenOrientationPrivate and Unregister check the result for null
		// before using it.
		return VCEngine.appInfo().getAppCtx();
	}

	/**
	 * Marks a permission request as outstanding and builds a broadcast PendingIntent for
	 * ACTION_USB_PERMISSION. The request code is used both as the PendingIntent request code and,
	 * as a string, as the "id" extra. usbManagerBroadcastReceiver reads that extra back and passes
	 * it to QueueUsbAccessGranted.
	 */
	public PendingIntent GetUsbPermissionIntent(int reqCode)
	{
		m_RequestSent = true;
		int flags = IntentBuilder.FLAG_UPDATE_CURRENT;
		Intent intent = new Intent(ACTION_USB_PERMISSION).putExtra("id", String.valueOf(reqCode));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return PendingIntent.getBroadcast(GetContext(), reqCode, intent, flags);
	}

	/**
	 * Returns null before Register runs and again after Unregister.
	 */
	public UsbManager GetUsbManager()
	{
		return m_USBmanager;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	public void SetScreenSharingMode(boolean b)
	{
		QueueSetScreenSharingMode(b);
	}
	
	/**
	 * Repeated values are ignored. Otherwise the mode is published to PhoneStateChangeHandler and
	 * to the overlay manager. While the mode is on, StartCurrentDeviceInternal and
	 * SetCurrentCaptureModePrivate do nothing, PauseVideoCapture does not pause, and
	 * ResumeVideoCapture refreshes the list but does not restart stored devices.
	 */
	private void SetScreenSharingModePrivate(boolean b)
	{
		if(b == m_ScreenSharingMode)
			return;
		
		PhoneStateChangeHandler.ScreenSharing = b;		
		m_ScreenSharingMode = b;
		VCEngine.appInfo().getGuiHelper().getOverlayViewManager().onScreenCaptureSwitched(b);
	}
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	public void SetFaceProximity(boolean b)
	{
		QueueSetFaceProximity(b);
	}
	
	/**
	 * Pauses capture when a face comes near and resumes it when the face moves away, but only
	 * while a session or capture is active. Repeated values are ignored, so pauses and resumes
	 * alternate.
	 */
	private void SetFaceProximityPrivate(boolean b)
	{
		if(m_FaceProximity == b)
			return;
		
		m_FaceProximity = b;
		if(ShouldCaptureVideo())
		{
			if(m_FaceProximity)
				PauseVideoCapture();
			else
				ResumeVideoCapture();
		}
	}
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private void PhoneStateChangedPrivate(boolean gsmCall)
	{
		// A cellular call turns video off after remembering the current effective state. When the
		// call ends, the remembered state is applied again. Both changes go through the queued
		// SetVideoEnabled with cause AUTO.
		if (gsmCall)
		{
			m_VideoStateBeforeCollapse = GetVideoEnabled();
			SetVideoEnabled(false, DeviceChangingCause.AUTO);
		}
		else
		{
			SetVideoEnabled(m_VideoStateBeforeCollapse, DeviceChangingCause.AUTO);
		}
	}

	private native static void QueuePhoneStateChanged(boolean gsmCall);

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private void SetAudioCallStatePrivate(boolean audioCall)
	{
		m_AudioOnlyCall = audioCall;
	}

	private native static void QueueSetAudioCallState(boolean audioCall);

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private boolean GetVideoEnabled()
	{
		// True only if all three conditions hold. For example, with the switch on but an empty
		// device list, the result is false.
		return m_CameraPermissionGranted && m_VideoEnabled && m_DeviceList.size() > 0;
	}

	public void SetVideoEnabled(boolean b, DeviceChangingCause cause)
	{
		QueueVideoEnable(b, cause.ordinal());
	}
	
	/**
	 * Applies the change, then reports the effective state, not b. The two can differ: without
	 * camera permission the report is false even when b is true. A fresh EventVideoManagerState is
	 * posted at the end.
	 */
	private void SetVideoEnabledPrivate(boolean b, int intCause)
	{
		DeviceChangingCause cause = DeviceChangingCause.FromInt(intCause);
		
		GetVideoEnabled();
		SetVideoEnabledInternal(b, cause);
		
		// needs to reget in case video is disabled
		SendStatesToJniHelper.sendVideoEnabledState(GetVideoEnabled(), cause);
		RequestVideoStatePrivate();
	}

	private native static void QueueVideoEnable(boolean b, int ord);

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	public void SwitchVideoEnabled(DeviceChangingCause cause)
	{
		QueueSwitchVideoEnabled(cause.ordinal());
	}

	private void SwitchVideoEnabledPrivate(int icause)
	{
		// Toggles the effective state. Turning video on is refused without permission or without
		// any device that has permission. Turning it off is always allowed.
		boolean currentlyEnabled = GetVideoEnabled();
		if (!currentlyEnabled && (!m_CameraPermissionGranted || !HasAnyCamera()))
			return;
		
		SetVideoEnabledPrivate(!currentlyEnabled, icause);
	}

	private native static void QueueSwitchVideoEnabled(int ord);

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private void SetVideoEnabledInternal(boolean b, DeviceChangingCause cause)
	{
		// Without permission the request is dropped and m_VideoEnabled keeps its old value.
		if(!m_CameraPermissionGranted)
			return;
		
		if (m_VideoEnabled == b)
		{
			// The same value was requested. If video is on, capture is wanted, nothing is waiting
			// in m_StoredDevices for a resume and the current device is not running, the current
			// device is started. A pending pause is left for ResumeAll to handle.
			if (b && ShouldCaptureVideo() && m_StoredDevices.isEmpty() && !GetCurrentVideoDeviceRunning())
			{
				StartCurrentDeviceInternal(cause);
			}
			return;
		}
		
		// The value changed. Turning video on starts the current device only inside a session or
		// capture. Turning it off stops every active device.
		m_VideoEnabled = b;		
		if (m_VideoEnabled)
		{
			if (ShouldCaptureVideo())
			{
				StartCurrentDeviceInternal(cause);
			}
		}
		else
		{
			StopActiveDevices(cause);
		}
	}

	private boolean ShouldCaptureVideo()
	{
		// Capture is wanted while either a session or a StartCapture request is active. The two
		// flags are tracked separately, so ending one of them leaves capture running for the
		// other.
		return m_SessionStarted || m_CaptureStarted;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	public void StartSession(boolean audioCall)
	{
		QueueStartStopSession(true, audioCall);
	}

	private void StartSessionPrivate(boolean audioCall)
	{
		// A second start is ignored. ApplyDevice runs on the current device first. Video then
		// starts through the queue, with cause START, only for a call that is not audio-only, with
		// effective video on and the device not already running.
		if (!m_SessionStarted)
		{
			m_AudioOnlyCall = audioCall;
			AppLogger.i(LOG_TAG, "Start session.");
			m_SessionStarted = true;
			if (m_CurrentDevice != null)
				m_CurrentDevice.ApplyDevice();
			if (!audioCall && GetVideoEnabled() && !GetCurrentVideoDeviceRunning())
				StartCurrentDevice(DeviceChangingCause.START);
		}
	}
	
	public void StopSession()
	{
		QueueStartStopSession(false, false);
	}

	private void StopSessionPrivate()
	{	
		// If a capture request outlives the session, video is forced back on so that capture
		// continues. Otherwise every device stops and the paused snapshot is dropped, so a later
		// resume does not restart those devices.
		if (m_SessionStarted)
		{
			AppLogger.i(LOG_TAG, "Stop session.");
			m_SessionStarted = false;
			m_AudioOnlyCall = false;
			if (m_CaptureStarted)
			{
				if (!GetVideoEnabled())
				{
					SetVideoEnabled(true, DeviceChangingCause.AUTO);
				}				
			}
			else
			{
				StopActiveDevices(DeviceChangingCause.AUTO);
				m_StoredDevices.clear();
			}
		}
	}

	private native static void QueueStartStopSession(boolean start, boolean audioCall);

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	public void StartCapture(Object obj)
	{
		QueueStartStopCapture(true, obj);
	}

	private void StartCapturePrivate()
	{
		// Unlike StopCapturePrivate, this has no guard against repeated calls. When no session
		// runs or video is effectively off, the audio-only flag is cleared, a current device is
		// picked and video is enabled directly rather than through the queue.
		AppLogger.i(LOG_TAG, "Start capture.");
		m_CaptureStarted = true;
		if (!m_SessionStarted || !GetVideoEnabled())
		{
			m_AudioOnlyCall = false;
			SetAvailableCamera();
			SetVideoEnabledInternal(true, DeviceChangingCause.AUTO);
		}
	}
	
	private native static void QueueStartStopCapture(boolean start, Object object);

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	public void StopCapture(Object obj)
	{
		QueueStartStopCapture(false, obj);
	}

	private void StopCapturePrivate()
	{
		if (m_CaptureStarted)
		{
			AppLogger.i(LOG_TAG, "Stop capture.");		
			m_CaptureStarted = false;
			// Devices keep running while a session is still active.
			if (!m_SessionStarted)
			{
				StopActiveDevices(DeviceChangingCause.AUTO);
				m_StoredDevices.clear();
			}
		}
	}
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	public Camera2Wrapper GetCamera2Wrapper()
	{
		return m_Camera2Wrapper;
	}

	public void SetCameraPermission(boolean b)
	{
		QueueSetCameraPermission(b);
	}
	
	//clear all devices if no permission until it granted
	private void SetCameraPermissionPrivate(boolean b)
	{
		if (m_CameraPermissionGranted == b)
			return;
		
		m_CameraPermissionGranted = b;
		if (m_CameraPermissionGranted)
		{			
			UpdateDeviceList();
			if (m_StoredOrientation >= 0)
			{
				SetScreenOrientationPrivate(m_StoredOrientation);
			}
		}
		else
		{
			ClearDevices();
		}
	}

	/**
	 * Counts only devices that report permission. Listed devices without permission do not count
	 * toward switching or enabling.
	 */
	private int GetCameraCount()
	{
		int count = 0;
		for (VideoDevice dev : m_DeviceList)
		{
			if (dev.HasPermission())
				++count;
		}
		return count;
	}
	
	private boolean HasAnyCamera()
	{
		return GetCameraCount() > 0;
	}
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	public void RequestVideoDeviceList()
	{
		QueueRequestVideoDeviceList();
	}

	private void RequestVideoDeviceListPrivate()
	{
		// Posts a shallow copy of the list, so receivers do not share m_DeviceList itself. The
		// copy comes with the current index, or -1 when no device is current.
		int idx = GetCurrentVideoDeviceIndex(); 
		EventVideoDeviceList event = new EventVideoDeviceList((ArrayList<VideoDevice>) m_DeviceList.clone(), idx);		
		EventBus.getDefault().post(event);
	}

	private boolean HasVideoDevice(VideoDevice device)
	{
		return device != null && GetIndexByUniqueId(device.GetUniqueId()) >= 0;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private int GetIndexByUniqueId(String uniqueId)
	{
		// Linear search by unique id. A null or empty id returns -1 without searching.
		if (uniqueId != null && !uniqueId.isEmpty())
		{
			for (int i = 0; i < m_DeviceList.size(); ++i)
			{
				if (m_DeviceList.get(i).GetUniqueId().equals(uniqueId))
					return i;
			}
		}
		return -1;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private void ExternalPostUpdateDeviceListPrivate()
	{
		// Full rebuild used when the UVC context is not active. Everything is cleared and
		// rediscovered, then, if capture is wanted, a current device is chosen and started.
		ClearDevices();
		UpdateDeviceList();
		if (ShouldCaptureVideo())
		{
			SetAvailableCamera();
			StartCurrentDeviceInternal(DeviceChangingCause.AUTO);
		}
	}

	private native static void QueueExternalPostUpdateDeviceList();

	private void ExternalPostUpdateDeviceList()
	{
		// Schedules the queued rebuild 300 ms later on the main handler. It does nothing before
		// Register or after Unregister, when the handler is null.
		if (m_MainHandler == null)
			return;
		m_MainHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				QueueExternalPostUpdateDeviceList();
			}
		}, 300);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private void PostUpdateDeviceListRunHDMIInternal()
	{
		QueuePostUpdateDeviceListRunHDMI();
	}

	private native static void QueuePostUpdateDeviceListRunHDMI();

	private void PostUpdateDeviceListRunHDMIPrivate()
	{
		// Runs on HDMI connect. Stops active devices, rediscovers, and makes the first HDMI device
		// current, starting it if capture is wanted. If no HDMI device is found, the current
		// device is left as it was.
		StopActiveDevices(DeviceChangingCause.AUTO);
		UpdateDeviceList();
		VideoDevice device = GetHDMIIn();

		if (device != null)
		{
			SetCurrentVideoDevice(device);

			if (ShouldCaptureVideo())
			{
				StartCurrentDeviceInternal(DeviceChangingCause.AUTO);
			}
		}
	}

	private native static void QueueRemoveHDMIDevice();

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private void PostUpdateDeviceListInternal(boolean checkToContinue)
	{
		QueuePostUpdateDeviceList(checkToContinue);
	}

	private native static void QueuePostUpdateDeviceList(boolean checkToContinue);

	private void PostUpdateDeviceListPrivate(boolean checkToContinue)
	{
		UpdateDeviceList();
		// After a removal, this restarts capture if the removal left nothing running.
		if (checkToContinue)
			CheckToContinueVideoCapture();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private void UpdateDeviceList()
	{
		// Rebuild order matters. Camera2 devices are pruned and added first, then USB devices,
		// then order numbers are assigned per type, and finally a current device is picked if the
		// old one vanished. The lists before and after are compared element by element with each
		// device's equals, so the events and the native update fire only when something changed.
		if(!m_CameraPermissionGranted)
			return;
		
		ArrayList<VideoDevice> devices = (ArrayList<VideoDevice>) m_DeviceList.clone();

		CheckCameraApiDevices();
		CheckUsbDevices(null);
		EnumerateCameras();
		SetAvailableCamera();
				
		if (!devices.equals(m_DeviceList))
		{
			OnDeviceListChanged();
			QueueUpdateDeviceManagerForVideoDevices(m_DeviceList.clone());
		}		
	}

	private void OnDeviceListChanged()
	{
		// Updates DeviceInfo first, then posts the changed list, then posts the full list together
		// with the current index.
		DeviceInfo.setActualInfo(m_DeviceList, m_CurrentDevice);
		EventBus.getDefault().post(new EventVideoDeviceListChanged((ArrayList<VideoDevice>) m_DeviceList.clone()));
		RequestVideoDeviceListPrivate();
	}

	private native static void QueueUpdateDeviceManagerForVideoDevices(Object vd);

	private void SetAvailableCamera()
	{
		// Keeps the current device if it is still listed. Otherwise it prefers the first FRONT
		// device, then the first BACK device, then the first device with permission, and null if
		// there is none. The FRONT and BACK picks do not check permission. SetCurrentVideoDevice
		// stops the previous device.
		if (!ListContainsVideoDevice(m_CurrentDevice))
		{
			VideoDevice device = GetFrontCamera();
			if (device == null)
			{
				device = GetBackCamera();
				if (device == null)
				{
					for (VideoDevice dev : m_DeviceList)
					{
						if (dev.HasPermission())
						{
							device = dev;
							break;
						}
					}
				}
			}
			SetCurrentVideoDevice(device);
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private void SetScreenOrientationPrivate(int orientation)
	{
		// Stored before the context check, so that SetCameraPermissionPrivate can reapply it
		// later. With automatic orientation, the screen value is converted to an angle and given
		// to every device.
		m_StoredOrientation = orientation;
		Context context = GetContext();
		if(context == null)
			return;
		
		PreferencesManager pm = new PreferencesManager(context);
		boolean autoOrientation = pm.isUseCameraSetDisplayOrientation();
		if (autoOrientation)
		{
			orientation = DeviceScreenInfo.OrientationToAngle(orientation);
		}
		else
		{
			pm.getSpecifiedBuiltInCamera1TurnAngle();
		}

		for (VideoDevice dev : m_DeviceList)
		{
			// With manual orientation, FRONT devices take the second built-in angle setting and
			// BACK devices take the first. The unspecified marker drops that device's orientation
			// instead. Any other type gets the current value of orientation, which an earlier
			// FRONT or BACK device in the loop may already have replaced with its own angle.
			if (!autoOrientation)
			{
				// 555 means no angle is specified for this camera
				if (dev.GetDeviceType() == VideoDeviceType.FRONT)
				{
					int angle = pm.getSpecifiedBuiltInCamera2TurnAngle();
					if (angle == SettingsHoneycomb.CUSTOM_VAL_OF_BUILT_IN_CAMERA_ANGLE_IS_UNSPECIFIED)
					{
						dev.DropOrientation();
						continue;
					}
					else
						orientation = angle;
				}
				else if (dev.GetDeviceType() == VideoDeviceType.BACK)
				{
					int angle = pm.getSpecifiedBuiltInCamera1TurnAngle();
					if (angle == SettingsHoneycomb.CUSTOM_VAL_OF_BUILT_IN_CAMERA_ANGLE_IS_UNSPECIFIED)
					{
						dev.DropOrientation();
						continue;
					}
					else
						orientation = angle;
				}
			}
			dev.SetDeviceOrientation(orientation);
		}
	}
	
	private native static void QueueSetScreenOrientation(int orientation);
	
	public void OnScreenOrientationChanged(int orientation)
	{
		QueueSetScreenOrientation(orientation);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	public void setLibUvcAllowed(boolean force)
	{
		// Resolves the preference: the device preset decides when the user kept the default,
		// otherwise the stored setting decides. Without force, only the flag is set. With force, a
		// changed value tears down the devices and receivers and registers again, so that the USB
		// receiver and the UVC context match the new value. The list is refreshed in either forced
		// case.
		boolean useLibUvsPref;
		PreferencesManager pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());
		if (pm.useUsbCameraPrefIsDefault())
			useLibUvsPref = !VCEngine.getDevPreset().DONT_USE_LIBUVC;
		else
			useLibUvsPref = pm.useUsbCameraPref();

		if (!force)
		{
			m_LibUvcAllowed = useLibUvsPref;
			return;
		}

		if (m_LibUvcAllowed != useLibUvsPref)
		{
			ClearDevices();
			Unregister();
			m_LibUvcAllowed = useLibUvsPref;
			Register();
		}
		UpdateDeviceList();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private void Register()
	{
		// Order matters. The flag is resolved before the UVC context is created and before the USB
		// permission receiver is registered, since both depend on it. Unregister repeats the same
		// flag test, so the flag must stay unchanged between the two calls, as setLibUvcAllowed
		// ensures by unregistering before it assigns.
		VideoDevice.SetExcludeMJPEG(VCEngine.getDevPreset().EXCLUDE_MJPEG);
		setLibUvcAllowed(false);
		
		Context context = GetContext();
		m_MainHandler = new Handler(context.getMainLooper());
		
		EventBus.getDefault().register(this);

		if (m_LibUvcAllowed && !m_UVCInitialised)
			m_UVCInitialised = InitUVCContextC();

		if (context != null)
		{
			m_Camera2Wrapper.StartHandlerThread(context);
			m_USBmanager = (UsbManager) context.getSystemService(Context.USB_SERVICE);			
			if (m_LibUvcAllowed)
				context.registerReceiver(usbManagerBroadcastReceiver, new IntentFilter(ACTION_USB_PERMISSION));
			m_HDMIListener.Register(context, m_MainHandler);
			context.registerReceiver(cameraPlugBroadcastReceiver,new IntentFilter(UT33_CAMERA_PLUG_INTENT));
		}
	}
	
	private void Unregister()
	{
		// Clearing the handler first turns ExternalPostUpdateDeviceList into a no-op from here on.
		m_MainHandler = null;
		m_USBmanager = null;
		m_Camera2Wrapper.StopHandlerThread();

		EventBus.getDefault().unregister(this);

		Context context = GetContext();
		if (context != null)
		{
			if (m_LibUvcAllowed)
				context.unregisterReceiver(usbManagerBroadcastReceiver);
			m_HDMIListener.Unregister(context);
			context.unregisterReceiver(cameraPlugBroadcastReceiver);
		}

		if(m_UVCInitialised)
			ReleaseUVCContext();
	}
	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	//restarts the devices stored by PauseVideoCapture
	public void ResumeVideoCapture()
	{		
		if(!m_CameraPermissionGranted)
			return;
		// Refreshing first drops from m_StoredDevices any device that disappeared while paused,
		// because a removal also takes the device out of that list.
		UpdateDeviceList();
		if (!m_ScreenSharingMode)
			ResumeAll();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	//stops the active devices and stores them for ResumeVideoCapture
	public void PauseVideoCapture()
	{		
		if (!m_ScreenSharingMode && ShouldCaptureVideo())
			PauseAll();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private void PauseAll()
	{
		// The clone keeps the snapshot independent of later changes to m_ActiveDevices.
		m_StoredDevices = (ArrayList<VideoDevice>) m_ActiveDevices.clone();
		for (VideoDevice dev : m_StoredDevices)
		{ 
			dev.Stop(DeviceChangingCause.AUTO);			
		}
	}
	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private void ResumeAll()
	{
		// Stored devices restart only if the switch is still on. The snapshot is cleared either
		// way, so pausing and then turning video off forgets those devices.
		if( m_VideoEnabled )
		{
			for(VideoDevice dev : m_StoredDevices)
			{
				dev.ApplyDevice();
				dev.Start(DeviceChangingCause.AUTO);
			}
		}
		
		m_StoredDevices.clear();
	}
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private void StopActiveDevices(DeviceChangingCause cause)
	{		
		for(VideoDevice dev : m_ActiveDevices)
			dev.Stop(cause);		
	}
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private void ClearDevices()
	{	
		// Stops running devices before dropping every list and the current device. DeviceInfo is
		// then updated so it matches the empty state.
		StopActiveDevices(DeviceChangingCause.AUTO);

		m_DeviceList.clear();
		m_ActiveDevices.clear();
		m_StoredDevices.clear();
		m_IgnoredDevices.clear();
		m_CurrentDevice = null;
		DeviceInfo.setActualInfo(m_DeviceList, m_CurrentDevice);
	}

	//remove Camera2 devices whose ids are no longer reported
	private void RemoveUnknownDevices(String[] ids)
	{
		// Iterates a copy because RemoveVideoDevice removes from m_DeviceList. A null ids array
		// removes every Camera2 device, and devices of other classes are never touched.
		ArrayList<VideoDevice> copy = (ArrayList<VideoDevice>) m_DeviceList.clone();
		ArrayList<String> idList = new ArrayList<String>();
		if (ids != null)
			Collections.addAll(idList, ids);
		
		for (VideoDevice dev : copy)
		{
			if (dev instanceof VideoDeviceAPI2)
			{
				if (ids == null || !idList.contains(dev.GetUniqueId()))
				{					
					RemoveVideoDevice(dev, false);					
				}
			}
		}
	}

	private void CheckCameraApiDevices()
	{
		String[] ids = m_Camera2Wrapper.GetCameraIds();
		// Pruning runs before the early return, so a null or empty id list still removes stale
		// Camera2 devices.
		RemoveUnknownDevices(ids);
		if (ids == null || ids.length == 0)
			return;
		
		for (String id : ids)
		{
			if (ListContainsDeviceById(id) || m_IgnoredDevices.contains(id))
				continue;

			VideoDeviceType facing = m_Camera2Wrapper.GetCameraFacing(id);

			// Under the first model check, camera id 0 is treated as HDMI input when more than one
			// id exists. It is added only if no HDMI event has arrived yet or the last event
			// reported the camera as connected. Other ids become ordinary Camera2 devices.
			if (DeviceInfo.IsMinrrayUT30())
			{
				int i = Integer.valueOf(id);
				if (ids.length > 1 && i == 0)
				{
					if (!HDMIListener.isEventReceived() || HDMIListener.GetHDMICameraConnected())
						AddVideoDevice(new HDMIinAPI2(m_Camera2Wrapper.GetCameraManager(), id));
				}
				else
					AddVideoDevice(new VideoDeviceAPI2(m_Camera2Wrapper.GetCameraManager(), id));
			}
			else if (DeviceInfo.IsMinrrayUT600())
			{
				int i = Integer.valueOf(id);
				if(ids.length > 1 && i == 1 && facing == VideoDeviceType.FRONT)
				{
					if(!HDMIListener.isEventReceived() || HDMIListener.GetHDMICameraConnected())
					{
						AddVideoDevice(new HDMIinAPI2( m_Camera2Wrapper.GetCameraManager(),id));
					}
				}
			}
			else if (!m_UVCInitialised || facing != VideoDeviceType.EXTERNAL)
			{
				AddVideoDevice(new VideoDeviceAPI2(m_Camera2Wrapper.GetCameraManager(), id));
			}
		}
	}

	private void EnumerateCameras()
	{
		// Numbers devices within each type. With two FRONT cameras, they get 1 and 2 in list
		// order. A camera that is alone of its type gets 0.
		for (VideoDeviceType val : VideoDeviceType.values())
		{
			ArrayList<VideoDevice> cameras = GetAllCameras(val);
			for (int i = 0; i < cameras.size(); ++i)
			{
				VideoDevice dev = cameras.get(i);
				if (cameras.size() > 1)
				{
					dev.SetOrder(i + 1);
				}
				else
				{
					dev.SetOrder(0);
				}
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private void AddVideoDevice(VideoDevice device)
	{
		// Devices with a denied id are skipped, as are devices that fail IsOk or whose unique id
		// is already listed. OnAddedToVideoManager runs only after the device is in the list.
		if (IsDeniedDevice(device))
			return;
		
		if(device.IsOk() && !ListContainsVideoDevice(device)) 
		{
			m_DeviceList.add(device);
			device.OnAddedToVideoManager();
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private void RemoveVideoDevice(VideoDevice device, boolean disconnect)
	{		
		RemoveVideoDeviceById(device.GetUniqueId(), disconnect);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private void RemoveVideoDeviceById(String uniqueId, boolean disconnect)
	{		
		// When disconnect is true, the device is already gone, so it is not asked to stop.
		// Removing the current device leaves m_CurrentDevice null until SetAvailableCamera picks
		// another. USB devices are also released in the native UVC layer. Every removal is
		// followed by a queued list refresh with a restart check.
		int idx = GetIndexByUniqueId(uniqueId);		
		if (idx < 0 || idx >= m_DeviceList.size())
			return;

		VideoDevice storedObject = m_DeviceList.get(idx);
		if(!disconnect && storedObject.IsRunning())
			storedObject.Stop(DeviceChangingCause.AUTO);
		
		if (m_CurrentDevice == storedObject)
			m_CurrentDevice = null;
		
		m_ActiveDevices.remove(storedObject);
		m_StoredDevices.remove(storedObject);
		
		if (storedObject instanceof VideoDeviceUSB)
			RemoveUSBDeviceC(((VideoDeviceUSB) storedObject).GetDeviceId());
	
		m_DeviceList.remove(idx);
		
		PostUpdateDeviceListInternal(true);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	public void RequestVideoState()
	{
		QueueRequestVideoState();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private void RequestVideoStatePrivate()
	{
		// Builds one snapshot of the manager. sessionRunning is also true for a standalone
		// capture, and cameraCapturing reflects only the current device.
		int count = GetCameraCount();
		int index = GetCurrentVideoDeviceIndex();
		boolean sessionRunning = ShouldCaptureVideo();
		boolean cameraCapturing = m_CurrentDevice != null && m_CurrentDevice.IsCapturing();
		EventBus.getDefault().post(new EventVideoManagerState(
			count, m_CameraPermissionGranted, m_VideoEnabled, sessionRunning, cameraCapturing,
			m_ScreenSharingMode, m_CurrentDevice, index));
	}
	
	// ///////////////////////////////////////////////////////////////////////////////////
	
	public void CheckUSBDevicesAccess()
	{
		QueueCheckUSBDevicesAccess();
	}
	
	// ///////////////////////////////////////////////////////////////////////////////////
	
	private void CheckUSBDevicesAccessPrivate()
	{
		// Clears the outstanding-request flag first, so that the rescan can post a new permission
		// request.
		m_RequestSent = false;
		CheckUsbDevices(null);
	}
	
	// ///////////////////////////////////////////////////////////////////////////////////

	private void CheckUsbDevices(UsbDevice attached)
	{
		// Runs only while the UVC context is active. Each USB device that has a video interface
		// and is neither listed nor denied gets added.
		if (!m_UVCInitialised)
			return;

		HashMap<String, UsbDevice> deviceList = m_USBmanager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		while (deviceIterator.hasNext())
		{
			UsbDevice device = deviceIterator.next();
			boolean hasVideoInterface = UsbDeviceHelper.HasVideoInterface(device);
			boolean hasAudioInterface = UsbDeviceHelper.HasAudioInterface(device);

			if (hasVideoInterface && !ListContainsUsbDevice(device))
			{
				AppLogger.w(LOG_TAG, "Found a video device: " + device.getDeviceId());
				VideoDeviceUSB usbVideoDevice = new VideoDeviceUSB(device);
				if (!IsDeniedDevice(usbVideoDevice))
				{
					// Remembers the id of the device that was just attached, so it can start as
					// soon as permission is granted. When attached is null, as it is from
					// UpdateDeviceList, m_JustAttached is left unchanged.
					if (usbVideoDevice.GetUsbDevice().equals(attached))
						m_JustAttached = usbVideoDevice.GetUniqueId();

					AddVideoDevice(usbVideoDevice);
				}
			}
			// Devices with both video and audio interfaces post EventUVCFoundUSBMic on every scan,
			// whether or not they are already listed.
			if (hasVideoInterface && hasAudioInterface)
			{
				AppLogger.d(LOG_TAG, "Found an audio device: " + device.getDeviceId());
				EventBus.getDefault().post(new EventUVCFoundUSBMic(device));
			}
		}

		CheckPermissions();
	}

	private void SetCurrentVideoDevice(VideoDevice device)
	{		
		// Stops the old current device before switching, even when device is that same object.
		// This method does not start the new device; the callers do.
		StopCurrentDevice();
		
		m_CurrentDevice = device;
		
		DeviceInfo.setCurrentVideoDevice(m_CurrentDevice);

		if(m_CurrentDevice != null)
			m_CurrentDevice.ApplyDevice();
	}

	private boolean GetCurrentVideoDeviceRunning()
	{
		return m_CurrentDevice == null ? false : m_CurrentDevice.IsRunning();
	}

	private VideoDevice GetFrontCamera()
	{
		return GetCamera(VideoDeviceType.FRONT);
	}

	private VideoDevice GetBackCamera()
	{
		return GetCamera(VideoDeviceType.BACK);
	}

	private VideoDevice GetHDMIIn()
	{
		return GetCamera(VideoDeviceType.HDMI);
	}

	private VideoDevice GetCamera(VideoDeviceType ct)
	{
		// Returns the first match in list order, or null.
		for (VideoDevice dev : m_DeviceList)
		{
			if (dev.GetDeviceType() == ct)
				return dev;
		}
		return null;
	}

	private ArrayList<VideoDevice> GetAllCameras(VideoDeviceType ct)
	{
		ArrayList<VideoDevice> result = new ArrayList<VideoDevice>();
		for (VideoDevice dev : m_DeviceList)
		{
			if (dev.GetDeviceType() == ct)
				result.add(dev);
		}
		return result;
	}

	private boolean ListContainsUsbDevice(UsbDevice device)
	{
		// Builds a temporary VideoDeviceUSB only to get its unique id for the lookup.
		return ListContainsVideoDevice(new VideoDeviceUSB(device));
	}

	private boolean ListContainsVideoDevice(VideoDevice device)
	{
		if (device == null)
			return false;
		return ListContainsDeviceById(device.GetUniqueId());
	}

	private boolean ListContainsDeviceById(String id)
	{
		return GetIndexByUniqueId(id) >= 0;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private final HDMIListener m_HDMIListener = new HDMIListener()
	{
		@Override
		protected void HDMICameraConnected()
		{
			PostUpdateDeviceListRunHDMIInternal();
		}

		@Override
		protected void HDMICameraDisconnected()
		{
			VideoDeviceManager.QueueRemoveHDMIDevice();
		}
	};

	private void RemoveHDMIDevicePrivate()
	{
		// Removes only the first HDMI input found. The loop stops right after the removal, because
		// the list has just been modified.
		for (VideoDevice device : m_DeviceList)
		{
			if (device instanceof HDMIinAPI2)
			{
				RemoveVideoDevice(device, true);
				RequestVideoState();
				break;
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////

	private final BroadcastReceiver cameraPlugBroadcastReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			AppLogger.d(LOG_TAG, "Camera plug intent action: "+ action);
		}
	};

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private void USBAttachedPrivate(UsbDevice device)
	{
		// With the UVC context active, the new device is scanned for directly. Otherwise a delayed
		// full rebuild is scheduled.
		if(m_UVCInitialised )
			CheckUsbDevices(device);
		else
			ExternalPostUpdateDeviceList();
	}
	
	public boolean OnUSBAttached(Intent intent)
	{		
		// Only devices with a video interface are queued. The method returns true in every case.
		UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
		if(UsbDeviceHelper.HasVideoInterface(device))
			QueueUSBEvent(true, device);
		return true;
	}

	private native static void QueueUSBEvent(boolean attached, UsbDevice device);
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private void USBDetachedPrivate(UsbDevice device)
	{
		// With the UVC context active, the detached id is cleared from the denied list, so
		// plugging the device in again asks for permission again. The device is then removed as
		// disconnected, without a stop call.
		if (m_UVCInitialised)
		{
			VideoDeviceUSB tmp = new VideoDeviceUSB(device);
			RemoveDeniedVideoDevice(tmp);
			RemoveVideoDevice(tmp, true);
			RequestVideoState();
		}
		else
		{
			ExternalPostUpdateDeviceList();
		}
	}
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	public void OnUSBDetached(Intent intent)
	{		
		UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
		if(UsbDeviceHelper.HasVideoInterface(device))
			QueueUSBEvent(false, device);
	}	
	
	// /////////////////////////////////////////////////////////////////////////////////////////////////// 

	private void UsbAccessGrantedPrivate(String id)
	{				
		// The grant is read back from UsbManager, not from the intent. If granted and connected, a
		// just-attached device starts at once; otherwise capture restarts only if nothing is
		// running. If granted but not connected, the device is removed. If refused, the id is
		// denied and the device removed. When the id is unknown, only CheckPermissions runs.
		m_RequestSent = false;
		VideoDeviceUSB videoDevice = (VideoDeviceUSB) GetVideoDevice(id);			
		if(videoDevice != null)
		{									
			boolean granted = m_USBmanager.hasPermission(videoDevice.GetUsbDevice());
			boolean connected = videoDevice.PermissionResult(granted);
			if (granted)
			{
				if (connected)
				{
					if (m_JustAttached.equals(videoDevice.GetUniqueId()))
					{
						m_JustAttached = "";
						StartNewDevice(videoDevice);
					}
					else
					{
						CheckToContinueVideoCapture();
					}
				}
				else
				{
					RemoveVideoDevice(videoDevice,false);
					AppLogger.d(LOG_TAG, "permission allowed but there was some error for device " + id);
				}				
			}
			else
			{
				AddDeniedVideoDevice(videoDevice);
				AppLogger.d(LOG_TAG, "permission denied for device " + id);
			}
			// Listeners hear every outcome for a listed device, then a state refresh follows.
			// CheckPermissions then moves on to the next device that lacks permission.
			EventBus.getDefault().post(new EventUSBDeviceAllowed(granted, connected, videoDevice));
			
			RequestVideoState();
		}
		
		CheckPermissions();
	}
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private native static void QueueUsbAccessGranted(String id);
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private final BroadcastReceiver usbManagerBroadcastReceiver = new BroadcastReceiver()
	{
		// Registered only while UVC use is allowed. It passes the id extra to the queue.
		// Exceptions are logged and not rethrown.
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				String action = intent.getAction();
				AppLogger.d(LOG_TAG, "INTENT ACTION: " + action);
				if (ACTION_USB_PERMISSION.equals(action))
				{
					String id = intent.getStringExtra("id");
					QueueUsbAccessGranted(id);					
				}
			} 
			catch (Exception e)
			{
				AppLogger.d(LOG_TAG, "Exception: " + e);				
			}
		}
	};

	private void StartNewDevice(VideoDevice device)
	{
		// Acts only inside a session or capture. It stops everything and makes the device current.
		// It then either turns video on, which starts the device, or starts the device directly
		// when video is already effectively on.
		if(ShouldCaptureVideo())
		{
			StopActiveDevices(DeviceChangingCause.AUTO);			
			SetCurrentVideoDevice(device);
			if(!GetVideoEnabled())
			{
				SetVideoEnabled(true, DeviceChangingCause.AUTO);
			}
			else
			{
				StartCurrentDevice(DeviceChangingCause.AUTO);
			}			
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	
    public native static boolean InitUVCContextC();
     
    public native static void ReleaseUVCContextC();
    
    public native static boolean AddUSBDeviceC(int fd, int deviceId);
    
    public native static void RemoveUSBDeviceC(int deviceId);
    
    public native static VideoFormat[] GetVideoFormatsC(int deviceId);
    
    public native static PTZValue GetVideoDevicePTZC(int deviceId);
    
    public native static void SetVideoDevicePTZC(int deviceId, PTZValue ptz);
    
    public native static PTZValue ResetVideoDevicePTZC(int deviceId);

    // //////////////////////////////////////////////////////////////////////////////////////////////////////

    private void ReleaseUVCContext()
    {		
		// Clears the flag before the native release, so that later scans in CheckUsbDevices stop
		// at once.
		if(m_UVCInitialised)
		{
			m_UVCInitialised = false;
			ReleaseUVCContextC();
		}
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////
    
	private void CheckPermissions()
	{
		// At most one permission request is in flight. m_RequestSent is set here when a request is
		// posted and by GetUsbPermissionIntent, and cleared only by a grant result or
		// CheckUSBDevicesAccess. Only
		// the first listed device that lacks permission and is not denied gets a request, posted
		// to the main thread.
		if (m_RequestSent)
			return;

		for (final VideoDevice dev : m_DeviceList)
		{
			if (!IsDeniedDevice(dev) && !dev.HasPermission())
			{				
				m_RequestSent = true;
				// m_MainHandler must already be set by Register when a scan reaches this post.
				m_MainHandler.post(new Runnable()
				{
					public void run()
					{
						dev.RequestPermission();
					}
				});
				
				break;
			}
		}
	}
    
	private VideoDevice GetVideoDevice(String id)
	{
		// Returns null for an unknown id, and also for a null or empty id.
		int idx = GetIndexByUniqueId(id);
		return idx == -1 ? null : m_DeviceList.get(idx);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public void StartCurrentDevice(DeviceChangingCause cause)
	{
		// Shares QueueStartCamera with SwitchToCamera, passing -1 in place of an index.
		QueueStartCamera(-1, cause.ordinal());
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private void StartCurrentDevicePrivate(int intCause)
	{
		StartCurrentDeviceInternal(DeviceChangingCause.FromInt(intCause));
	}
	
	private void StartCurrentDeviceInternal(DeviceChangingCause cause)
	{
		// The guards run in order: an audio-only call, the switch off, screen sharing, no current
		// device, or a device already running each return without starting. Camera permission is
		// not checked here. Otherwise the capture mode is updated for session or standalone use
		// before Start.
		if (m_AudioOnlyCall)
			return;
		
		if (m_VideoEnabled && !m_ScreenSharingMode && m_CurrentDevice != null)
		{
			if (m_CurrentDevice.IsRunning())
				return;
			
			m_CurrentDevice.UpdateCaptureMode(m_SessionStarted); 
		} 
		else
			return;
		m_CurrentDevice.Start(cause);
	}

	private native static void QueueStartCamera(int cameraId, int ord);

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private void StopCurrentDevice()
	{
		if(m_CurrentDevice != null)
			m_CurrentDevice.Stop(DeviceChangingCause.AUTO);
	}
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	public void SwitchToCamera(int idx, DeviceChangingCause cause)
	{		
		QueueStartCamera(idx, cause.ordinal());
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private int GetCurrentVideoDeviceIndex()
	{
		// Returns -1 when no device is current or when the current device is no longer listed.
		return m_CurrentDevice == null ? -1 : GetIndexByUniqueId(m_CurrentDevice.GetUniqueId()); 
	}
	
	private void SwitchToCameraPrivate(int idx, int intCause)
	{		
		DeviceChangingCause cause = DeviceChangingCause.FromInt(intCause);
		// Selecting the current index does nothing. An out-of-range index is ignored, including -1
		// from an unknown id. The new device starts only if capture is wanted.
		if(GetCurrentVideoDeviceIndex() == idx)
			return;

		if (idx >= 0 && idx < m_DeviceList.size())
		{
			SetCurrentVideoDevice(m_DeviceList.get(idx));

			if (ShouldCaptureVideo())
			{
				StartCurrentDeviceInternal(cause);
			}
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////// 

	public void SwitchCamera()
	{					
		QueueSwitchCamera();
	}
	
	private native static void QueueSwitchCamera();
	
	// /////////////////////////////////////////////////////////////////////////////////////////////////// 
	
	private void SwitchCameraPrivate()
	{
		// Needs more than one camera with permission, and capture must be wanted. Devices are
		// cycled by list index: with three devices and the current one at index 2, idx becomes 3
		// and wraps to 0. The next device is taken whether or not it has permission itself.
		if (GetCameraCount() > 1)
		{
			if (ShouldCaptureVideo())
			{
				if (m_CurrentDevice == null)
				{
					SetAvailableCamera();
					StartCurrentDeviceInternal(DeviceChangingCause.USER);
					return;
				}
				int idx = GetIndexByUniqueId(m_CurrentDevice.GetUniqueId()) + 1;
				if (idx >= m_DeviceList.size())
					idx = 0;
				SetCurrentVideoDevice(m_DeviceList.get(idx));
				StartCurrentDeviceInternal(DeviceChangingCause.USER);
			}
		}		
	}
	
	// /////////////////////////////////////////////////////////////////////////////////////////////////// 
	
	public VideoDevice getNextVideoDevice()
	{
		// Uses the same wrap as SwitchCameraPrivate but changes no state. It requires a current
		// device.
		int idx = GetIndexByUniqueId(m_CurrentDevice.GetUniqueId()) + 1;
		if (idx >= m_DeviceList.size())
			idx = 0;
		return m_DeviceList.get(idx);
	}
	
	// ///////////////////////////////////////////////////////////////////////////////////// 

	public void SetFlash(boolean b)
	{
		// Passes switchFlash as false together with the wanted value. SwitchFlash passes true, and
		// its value argument is false.
		QueueFlash(false, b);
	}	
	
	// ///////////////////////////////////////////////////////////////////////////////////// 
	
	private void SetFlashPrivate(boolean b)
	{
		if(m_CurrentDevice != null)
			m_CurrentDevice.SetFlash(b);
	}
	
	private native static void QueueFlash(boolean switchFlash, boolean b);
	
	// /////////////////////////////////////////////////////////////////////////////////////////////////// 
	
	public void SwitchFlash()
	{
		QueueFlash(true, false);
	}
	
	// ///////////////////////////////////////////////////////////////////////////////////// 
	
	private void SwitchFlashPrivate()
	{
		if (m_CurrentDevice != null)
			m_CurrentDevice.SwitchFlash();
	}
	
	// ///////////////////////////////////////////////////////////////////////////////////// 
	
	private void SetDisplayResolution(int w, int h)
	{
		// VideoDevice.SetDisplaySize is static, so the size is shared by all devices.
		VideoDevice.SetDisplaySize(w, h);
	}
	
	private native static void QueueSetExternalCameraAngle(int a);
	
	// //////////////////////////////////////////////////////////////////////////////////

	private void SetCurrentCaptureModePrivate(int modeIdx)
	{
		// Ignored when there is no current device or during screen sharing.
		if(m_CurrentDevice == null || m_ScreenSharingMode)
			return;
		m_CurrentDevice.SetCaptureMode(modeIdx);
	}
	
	// //////////////////////////////////////////////////////////////////////////////////

	public void SetCurrentCaptureMode(int modeIdx)
	{
		QueueSetCurrentCaptureMode(modeIdx);
	}
	
	// ///////////////////////////////////////////////////////////////////////////////////// 

	private native static void QueueSetScreenSharingMode(boolean b);
	
	private native static void QueueSetFaceProximity(boolean b);
	
	private native static void QueueSetCurrentCaptureMode(int modeIdx);
	
	// ///////////////////////////////////////////////////////////////////////////////////// 

	private native static void QueueSetCameraPermission(boolean b);
	
	// ///////////////////////////////////////////////////////////////////////////////////// 
	
	private native static void QueueRequestVideoDeviceList();
	
	// ///////////////////////////////////////////////////////////////////////////////////// 
	
	private native static void QueueRequestVideoState();
		
	// ///////////////////////////////////////////////////////////////////////////////////// 
	
	private native static void QueueCheckRenderThread(boolean validateJniThread);
	
	// ///////////////////////////////////////////////////////////////////////////////////// 
	
	private native static void QueueCheckUSBDevicesAccess();
	
	// ///////////////////////////////////////////////////////////////////////////////////// 
	
    private VideoDeviceUSB GetVideoDeviceUSB(UsbDevice usbDevice)
    {
    	if(usbDevice == null)
    		return null;
    	
    	for(int i = 0 ; i < m_DeviceList.size(); ++i)
    	{
    		if(m_DeviceList.get(i) instanceof VideoDeviceUSB)
    		{
    			VideoDeviceUSB device = (VideoDeviceUSB) m_DeviceList.get(i);    			
    			// Matches by the system USB device id, not by the unique id used elsewhere.
    			if(device.GetUsbDevice().getDeviceId() == usbDevice.getDeviceId())
    			{
    				return device;
    			}
    		}
    	}
    	
    	return null;
    }   
    
    // ///////////////////////////////////////////////////////////////////////////////////// 
    
	private void AddDeniedVideoDevice(VideoDevice device)
	{
		// Records the id only once, then removes the device, stopping it first if it is running.
		if(!m_DeniedDevices.contains(device.GetUniqueId()))
			m_DeniedDevices.add(device.GetUniqueId());
		RemoveVideoDevice(device, false);
	}
	
	// ///////////////////////////////////////////////////////////////////////////////////// 

	private void RemoveDeniedVideoDevice(VideoDevice device)
	{
		m_DeniedDevices.remove(device.GetUniqueId());
	}
	
	// ///////////////////////////////////////////////////////////////////////////////////// 
	
	private boolean IsDeniedDevice(VideoDevice device)
	{
		return m_DeniedDevices.contains(device.GetUniqueId());
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	public void onEventMainThread(EventPhoneStateChanged event)
	{
		// Forwards the call state to the queue.
		QueuePhoneStateChanged(event.InCall);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	public void onEventMainThread(EventAudioCallStateChanged event)
	{
		// The audio-call state is queued first. Then, unless the event says to ignore it, the
		// video switch is set with the event's cause.
		QueueSetAudioCallState(event.isAudioCall);
		if (!event.ignoreVideoEnable)
		{
			boolean enableVideo = event.videoEnable;
			SetVideoEnabled(enableVideo, event.cause);
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private void ChangeCameraCommandPrivate(EventCmdChangeCamera event)
	{				
		// Applies the switch directly. It then either switches through the queue to the device
		// named by id, or reports the effective state when video is off or no id is given. An
		// unknown id gives index -1, which SwitchToCameraPrivate ignores.
		SetVideoEnabledInternal(event.enable, event.cause);		
		if (event.enable && !event.id.isEmpty()) 
		{
			int idx = GetIndexByUniqueId(event.id);
			SwitchToCamera(idx, event.cause);
		}
		else 
		{
			SendStatesToJniHelper.sendVideoEnabledState(GetVideoEnabled(), event.cause);
		}		
	}

	private native static void QueueChangeCameraCommand(EventCmdChangeCamera event);

	public void onEventMainThread(EventCmdChangeCamera event)
	{
		QueueChangeCameraCommand(event);
	}
	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private void SetCameraStateCommandPrivate(EventCmdSetCameraState event)
	{ 
		// Mute applies only when the id names the current device. With no current device, an
		// unknown id gives -1 on both sides and so is applied as well.
		int idx = GetIndexByUniqueId(event.id);
		if (GetCurrentVideoDeviceIndex() == idx)
		{
			SetVideoEnabled(!event.mute, event.cause);
		}
	}

	private native static void QueueSetCameraStateCommand(EventCmdSetCameraState event);

	public void onEventMainThread(EventCmdSetCameraState event)
	{
		QueueSetCameraStateCommand(event);		
	}
	

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private void CheckToContinueVideoCapture()
	{
		// Restarts capture only when no device is active but capture is wanted. It checks the
		// render thread through the queue, picks a device if needed, reapplies it and starts it.
		boolean nothingRunning = m_ActiveDevices.isEmpty();
		if (nothingRunning && ShouldCaptureVideo())
		{
			QueueCheckRenderThread(true);
			SetAvailableCamera();

			if (m_CurrentDevice != null)
				m_CurrentDevice.ApplyDevice();
			
			StartCurrentDeviceInternal(DeviceChangingCause.AUTO);
		}
	}

	private void VideoDeviceStartedPrivate(EventVideoDeviceStarted event)
	{
		// A successful start adds the device to m_ActiveDevices once and reports it to the native
		// side as the current camera. A failed start removes it. A state snapshot is posted in
		// both cases.
		if (event.success)
		{
			if (!m_ActiveDevices.contains(event.device))
				m_ActiveDevices.add(event.device);
			SendStatesToJniHelper.sendCurrentCameraChanged(event.device, event.cause);
		}
		else
		{
			RemoveFromActive(event.device);
		}
		RequestVideoStatePrivate();
	}

	private native static void QueueVideoDeviceStarted(EventVideoDeviceStarted event);

	public void onEventMainThread(EventVideoDeviceStarted event)
	{
		QueueVideoDeviceStarted(event);
	}
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	public void onEventMainThread(EventVideoDeviceCaptureBegun event)
	{
		// Both the capture-begun and the stopped events only refresh the posted state.
		RequestVideoState();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	public void onEventMainThread(EventVideoDeviceStopped event)
	{
		RequestVideoState();
	}
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private void VideoDeviceErrorPrivate(EventVideoDeviceError event)
	{
		// Shows a toast with the error code, drops the device from the active list and refreshes
		// state. The device stays in m_DeviceList and remains current.
		AlertGenerator.showToast(
			VCEngine.appInfo().getAppCtx().getString(R.string.camera_capture_error_toast, String.valueOf(event.error))
		);
		RemoveFromActive(event.device);
		RequestVideoStatePrivate();
	}

	private native static void QueueVideoDeviceError(EventVideoDeviceError event);

	public void onEventMainThread(EventVideoDeviceError event)
	{
		QueueVideoDeviceError(event); 
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private void VideoDeviceDisconnectPrivate(EventVideoDeviceConnected event)
	{
		// Only listed devices are removed. The removal counts as a disconnect, so no stop is sent.
		if (HasVideoDevice(event.device))
		{
			RemoveFromActive(event.device);
			RemoveVideoDevice(event.device, true);
		}
		
		RequestVideoStatePrivate();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private native static void QueueVideoDeviceConnect(EventVideoDeviceConnected event);

	public void onEventMainThread(EventVideoDeviceConnected event)
	{
		// Only disconnect events are queued. Connect events are ignored here.
		if (event.disconnect)
		{
			QueueVideoDeviceConnect(event);
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private void RemoveFromActive(VideoDevice device)
	{
		m_ActiveDevices.remove(device);
	}	
	
	// /////////////////////////////////////////////////////////////////////////////////////////////////// 
	
	private void SetExternalCameraAnglePrivate(int angle)
	{
		for(VideoDevice dev : m_DeviceList)
		{
			// Applies only to EXTERNAL devices.
			if(dev.GetDeviceType() == VideoDeviceType.EXTERNAL)
				dev.SetOrientation(angle);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////// 
	
	public void SetExternalCameraAngle(int angle)
	{
		// Angles that are not a multiple of 90 become 0 and an error is logged: 270 passes, 45
		// becomes 0. Negative multiples such as -90 also pass, since -90 % 90 is 0 in Java.
		if(angle % 90 != 0)
		{
			AppLogger.e(LOG_TAG, "Incorrect value for external camera");
			angle = 0;
		}		
		QueueSetExternalCameraAngle(angle);
	}
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private static native void QueueControlCommand(int n);
	
	public void ControlCommand(CameraControl cmd)
	{
		QueueControlCommand(cmd.ToInt());
	}
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	private void ControlCommandPrivate(int n)
	{
		// With no current device, every command is ignored.
		if (m_CurrentDevice == null)
			return;
		
		CameraControl cmd = CameraControl.FromInt(n);
		// Paired commands share one call with a direction flag. LEFT pans with true and RIGHT with
		// false, UP tilts with true and DOWN with false, ZOOM_IN zooms with true and ZOOM_OUT with
		// false. HOME resets PTZ, and any other value does nothing.
		switch(cmd)
		{
			case LEFT:
			case RIGHT:
				m_CurrentDevice.Pan(cmd == CameraControl.LEFT);
				break;
			case UP:
			case DOWN:
				m_CurrentDevice.Tilt(cmd == CameraControl.UP);
				break;
			case ZOOM_IN:
			case ZOOM_OUT:
				m_CurrentDevice.Zoom(cmd == CameraControl.ZOOM_IN);
				break;
			case HOME:
				m_CurrentDevice.SetDefaultPTZ();
				break;
			default:
				break;
		}
	}
	
	// ///////////////////////////////////////////////////////////////////////////////////// 
}
