package com.vc.hwlib.video;

import android.graphics.ImageFormat;
import android.util.Log;

import androidx.annotation.NonNull;

import com.vc.intent.EventVideoDeviceCaptureBegun;
import com.vc.intent.EventVideoDeviceConnected;
import com.vc.intent.EventVideoDeviceError;
import com.vc.intent.EventVideoDeviceStarted;
import com.vc.intent.EventVideoDeviceStopped;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.jnilib.data.DeviceConfig.DeviceChangingCause;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class VideoDevice
{

    private static final String LOG_TAG = "VideoDevice";
    /**
     * UpdateCurrentVideoFormat tries these formats in this order, and the first one that is both
     * usable and listed by the device wins.
     */
    private static final int[] FORMAT_PRIORITY = new int[]{
            ImageFormat.YUV_420_888,
            ImageFormat.YUY2,
            844715353, // FourCC 'YUY2'
            ImageFormat.NV21,
            842094158, // FourCC 'NV12'
            1196444237 // FourCC 'MJPG'
    };
    /**
     * IsFormatUsable checks formats against this static list, so a change affects every device.
     * SetExcludeMJPEG edits it at runtime, but modes already built keep their disabled flag until
     * SetVideoFormats runs again.
     */
    private static ArrayList<Integer> UNUSABLE_FORMATS = new ArrayList<Integer>
            () {
        {
            add(ImageFormat.PRIVATE);
            add(ImageFormat.PRIVATE);
            add(875967048); // FourCC 'H264'
        }
    };
    /**
     * Start clamps any requested rate above this, so a request for 60 fps becomes 30.
     */
    public static final int MAX_FPS_RATE = 30;
    /**
     * GetBestPreviewFormat uses this width times DISPLAY_HEIGHT as its pixel-count ceiling. It is
     * static, so SetDisplaySize changes the ceiling for every device; the default ceiling is
     * 2,073,600 pixels.
     */
    private static int DISPLAY_WIDTH = 1920;
    private static int DISPLAY_HEIGHT = 1080;

    protected String m_UniqueId = "";
    protected String m_ManufacturerName = "";
    protected String m_ProductName = "";
    /**
     * toString falls back to this name only when both the manufacturer name and the product name
     * are null or empty.
     */
    protected String m_ReserveName;
    protected VideoDeviceType m_DeviceType = VideoDeviceType.BACK;
    protected ArrayList<VideoFormat> m_VideoFormats;

    /**
     * Holds one entry per (format, size) pair, in the order the formats were listed.
     * SetCaptureMode and the native preview index both refer to positions in this list. Its
     * monitor guards the rebuild in SetVideoFormats and the hand-off in ApplyDevice.
     */
    protected ArrayList<CaptureMode> m_CaptureModes = new ArrayList<>();

    protected VideoFormat m_CurrentFormat;

    protected VideoSize m_CaptureSize;
    protected int m_StartFormat = 0;
    protected int m_StartFPS = 0;

    /**
     * Start(cause) launches this mode. It stays null until a mode is chosen and is reset to null
     * whenever the formats are replaced.
     */
    protected CaptureMode m_CaptureMode = null;

    protected int m_Orientation = 0;
    protected int m_DeviceOrientation = 0;

    protected int m_Order = 0; //! used to prevent video devices with the same name, it's added to the name

    protected boolean m_FlashSupported = false;
    protected boolean m_FlashEnabled = false;

    /**
     * The start and stop causes are overwritten only by a cause other than UNKNOWN, so an UNKNOWN
     * restart keeps the cause that was recorded before.
     */
    protected VideoSize m_StartSize = new VideoSize(0, 0);
    protected DeviceChangingCause m_StartCause = DeviceChangingCause.UNKNOWN;
    protected DeviceChangingCause m_StopCause = DeviceChangingCause.UNKNOWN;

    /**
     * Set before the hardware result is known. Only the OnStartFailed, OnDeviceError, OnDeviceStop
     * and OnDeviceDisconnected callbacks clear it; Stop itself does not.
     */
    private boolean m_Running = false;
    private boolean m_Capturing = false; // set to true once capturing has begun

    /**
     * Start calls the Begin* hooks. OnStartSuccess, OnStartFailed and OnDeviceStop call the End*
     * hooks. Error and disconnect call DropDeviceQueue instead.
     */
    protected native void BeginStartDevice(String device_id);

    protected native void EndStartDevice(String device_id, boolean success);

    protected native void BeginStopDevice(String device_id);

    protected native void EndStopDevice(String device_id);

    protected native void DropDeviceQueue(String device_id);

    @NonNull
    @Override
    public String toString()
    {
        // For example, a device with empty manufacturer and product names, reserve name "Camera"
        // and order 2 yields "Camera #2". A non-empty manufacturer name is always followed by a
        // space and the product name.
        String str = "";
        if (GetManufacturerName() != null && !GetManufacturerName().isEmpty())
        {
            str += GetManufacturerName() + " ";
        } else if (GetProductName() != null && !GetProductName().isEmpty())
        {
            return str + GetProductName();
        } else
        {
            return (m_Order > 0) ? (m_ReserveName + " #" + m_Order) : m_ReserveName;
        }

        return str + GetProductName();
    }

    /**
     * A device counts as valid only when it has a non-empty unique id.
     */
    public boolean IsOk()
    {
        return !m_UniqueId.isEmpty();
    }

    public void SetOrder(int order)
    {
        m_Order = order;
    }

    public ArrayList<VideoFormat> GetVideoFormats()
    {
        return m_VideoFormats;
    }

    public VideoDeviceType GetDeviceType()
    {
        return m_DeviceType;
    }

    /**
     * Adds the device rotation to the sensor orientation, wrapping past 360 once. For example, a
     * back camera at 90 with the device at 270 gives 90*3=270, then 540, then 180. Only one 360 is
     * subtracted, so the result stays below 360 only when the sum is below 720.
     */
    public int GetFrameOrientation()
    {
        int orientation = m_Orientation;
        if (m_DeviceType == VideoDeviceType.BACK &&
                orientation == 90 &&
                (m_DeviceOrientation == 90 ||
                        m_DeviceOrientation == 270))
        {
            orientation *= 3;
        }

        orientation += m_DeviceOrientation;
        if (orientation >= 360)
        {
            orientation -= 360;
        }

        return orientation;
    }

    public void DropOrientation()
    {
        m_DeviceOrientation = 0;
    }

    public int GetOrientation()
    {
        return m_Orientation;
    }

    public void SetOrientation(int orientation)
    {
        m_Orientation = orientation;
    }

    public void SetDeviceOrientation(int orientation)
    {
        m_DeviceOrientation = orientation;
    }

    /**
     * The base device always reports permission, and RequestPermission does nothing.
     */
    public boolean HasPermission()
    {
        return true;
    }

    public void RequestPermission()
    {

    }

    public void SetVideoFormats(ArrayList<VideoFormat> formats)
    {
        synchronized (m_CaptureModes)
        {
            m_VideoFormats = formats;
            m_CaptureModes.clear();
            if (m_VideoFormats != null)
            {
                Log.i(LOG_TAG, "Device " + this.toString() + " available formats:");
                for (VideoFormat format : m_VideoFormats)
                {
                    // The disabled flag reflects UNUSABLE_FORMATS at this moment. Modes of
                    // unusable formats are still added, so indices keep matching the native mode
                    // list.
                    boolean is_disabled = !IsFormatUsable(format.GetFormat());
                    Log.i(LOG_TAG,
                            "\n FourCC - " + format.GetLogInfo() + "\n");

                    VideoSize[] sizes = format.GetSizes();
                    for (int i = 0; i < sizes.length; i++)
                    {
                        VideoSize size = sizes[i];
                        // Frame-rate index i pairs with size index i, and each mode takes the
                        // maximum rate for that size.
                        m_CaptureModes.add(new CaptureMode(format.GetFormat(),
                                size.X, size.Y, format.GetFrameRate(i).max, is_disabled));
                    }
                }
            }

            // The old mode may not match the new list, so a mode must be chosen again before
            // Start(cause) can succeed.
            m_CaptureMode = null;
        }
    }

    protected boolean StartInternal(int format, VideoSize size, int fps)
    {
        return false;
    }

    /**
     * Restarts the device if it is already running, stopping it with the previous start cause. It
     * records the requested parameters, clamps the frame rate and delegates to StartInternal.
     * m_CaptureSize changes only when StartInternal returns true.
     */
    protected boolean Start(int format, VideoSize size, int fps)
    {
        if (m_Running)
        {
            Stop(m_StartCause);
        }

        BeginStartDevice(m_UniqueId);
        m_Running = true;
        m_StartSize = size;
        m_StartFormat = format;
        if (fps > MAX_FPS_RATE)
        {
            fps = MAX_FPS_RATE;
        }
        m_StartFPS = fps;

        Log.d(LOG_TAG, "Starting capture... " +
                size.X + "x" + size.Y + "@" + fps +
                ", format: " + VideoFormat.FormatToString(format));

        boolean res = StartInternal(format, size, fps);
        if (res)
        {
            m_CaptureSize = size;
        }

        return res;
    }

    /**
     * Posts CaptureBegun once per run. Later calls do nothing until Stop or a failure callback
     * clears m_Capturing.
     */
    protected void CheckCapturingStarted()
    {
        if (!m_Capturing)
        {
            m_Capturing = true;
            EventBus.getDefault().post(new EventVideoDeviceCaptureBegun(this));
        }
    }

    public boolean IsRunning()
    {
        return m_Running;
    }

    public boolean IsCapturing()
    {
        return m_Capturing;
    }

    protected boolean StopInternal()
    {
        return true;
    }

    /**
     * Clears the capturing flag at once. If the device is not running, it returns true without any
     * native call. Otherwise m_Running stays true until OnDeviceStop reports completion.
     */
    public boolean Stop(DeviceChangingCause cause)
    {
        m_Capturing = false;
        if (!m_Running)
        {
            return true;
        }

        BeginStopDevice(m_UniqueId);

        if (cause != DeviceChangingCause.UNKNOWN)
        {
            m_StopCause = cause;
        }
        AppLogger.d(LOG_TAG, "Stop()");
        return StopInternal();
    }

    public String GetUniqueId()
    {
        return m_UniqueId;
    }

    public String GetManufacturerName()
    {
        return m_ManufacturerName;
    }

    public String GetProductName()
    {
        return m_ProductName;
    }

    public int GetImageFormat()
    {
        return m_StartFormat;
    }

    public VideoSize GetPreviewSize()
    {
        return m_StartSize;
    }

    /**
     * The started event is posted before the native start is closed.
     */
    protected void OnStartSuccess(DeviceChangingCause cause)
    {
        EventBus.getDefault().post(new EventVideoDeviceStarted(this, true, cause));
        EndStartDevice(m_UniqueId, true);
    }

    protected void OnStartFailed(DeviceChangingCause cause)
    {
        EventBus.getDefault().post(new EventVideoDeviceStarted(this, false, cause));
        m_Running = false;
        m_Capturing = false;
        EndStartDevice(m_UniqueId, false);
    }

    /**
     * The native queue is dropped rather than ended, because the pending start or stop will not
     * complete.
     */
    protected void OnDeviceError(int which)
    {
        EventBus.getDefault().post(new EventVideoDeviceError(this, which));
        m_Running = false;
        m_Capturing = false;
        DropDeviceQueue(m_UniqueId);
    }

    protected void OnDeviceStop()
    {
        m_Running = false;
        m_Capturing = false;
        // Reports the last cause recorded by Stop, which stays UNKNOWN if no caller ever supplied
        // one.
        EventBus.getDefault().post(new EventVideoDeviceStopped(this, m_StopCause));
        EndStopDevice(m_UniqueId);
    }

    protected void OnDeviceDisconnected()
    {
        m_Running = false;
        m_Capturing = false;
        EventBus.getDefault().post(new EventVideoDeviceConnected(this, true));
        DropDeviceQueue(m_UniqueId);
    }

    protected boolean IsFormatUsable(int format)
    {
        for (int fmt : UNUSABLE_FORMATS)
        {
            if (fmt == format)
            {
                return false;
            }
        }

        return true;

    }

    protected void OnAddedToVideoManager()
    {

    }

    /**
     * Returns -1 for a format on the unusable list even when the device lists it. Otherwise it
     * returns the position of the first matching format, or -1 if none matches.
     */
    private int GetFormatIdx(int format)
    {
        if (!IsFormatUsable(format))
        {
            return -1;
        }

        if (m_VideoFormats != null)
        {
            for (int i = 0; i < m_VideoFormats.size(); i++)
            {
                if (m_VideoFormats.get(i).GetFormat() == format)
                {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * For example, with formats [MJPG, NV21], NV21 at index 1 wins because it comes before MJPG in
     * the priority list. If no priority format matches, the first listed format is taken whether
     * or not it is usable.
     */
    protected void UpdateCurrentVideoFormat()
    {
        if (m_VideoFormats == null || m_VideoFormats.size() == 0)
        {
            m_CurrentFormat = null;
            return;
        }

        int format_idx = 0;

        for (int i = 0; i < FORMAT_PRIORITY.length; i++)
        {
            format_idx = GetFormatIdx(FORMAT_PRIORITY[i]);
            if (format_idx != -1)
            {
                break;
            }
        }

        if (format_idx == -1)
        {
            format_idx = 0;
        }

        if (format_idx >= 0 && format_idx < m_VideoFormats.size())
        {
            m_CurrentFormat = m_VideoFormats.get(format_idx);
        }
    }

    /**
     * During a session the native layer picks the mode; outside a session the best preview mode is
     * chosen locally.
     */
    public void UpdateCaptureMode(boolean in_session)
    {
        if (in_session)
        {
            ApplyDevice();
        } else
        {
            m_CaptureMode = GetBestPreviewFormat();
        }
    }

    /**
     * Prefers MJPG when it is usable, then falls back to the priority order. It then keeps the
     * largest size within the display area whose rate is at least the best rate found so far. For
     * example, scanning 640x480@30, 1280x720@30, 1920x1080@15 and 3840x2160@30 against 1920x1080
     * picks 1280x720@30. The scan order matters here, and if no size fits, index 0 is used.
     */
    private CaptureMode GetBestPreviewFormat()
    {
        int format_idx = GetFormatIdx(1196444237); // FourCC 'MJPG'
        if (format_idx >= 0)
        {
            m_CurrentFormat = m_VideoFormats.get(format_idx);
        } else
        {
            UpdateCurrentVideoFormat();
        }

        if (m_CurrentFormat == null)
        {
            return null;
        }

        CaptureMode result;

        int idx = 0;
        int maxSize = 0;
        int displaySize = (DISPLAY_WIDTH * DISPLAY_HEIGHT);
        long maxFPS = 0;

        VideoSize[] sizes = m_CurrentFormat.GetSizes();
        for (int i = 0; i < sizes.length; ++i)
        {
            final int pixelNum = sizes[i].X * sizes[i].Y;
            final long fps = m_CurrentFormat.GetFrameRate(i).max;

            if (pixelNum > maxSize && pixelNum <= displaySize && fps >= maxFPS)
            {
                idx = i;
                maxSize = pixelNum;
                maxFPS = fps;
            }
        }

        Log.i(LOG_TAG, "Selected capture preview " +
                m_CurrentFormat.GetSize(idx).X + "x" + m_CurrentFormat.GetSize(idx).Y +
                "@" + m_CurrentFormat.GetFrameRate(idx).max +
                ", display size: " + DISPLAY_WIDTH + "x" + DISPLAY_HEIGHT);

        // The chosen mode is built as enabled, regardless of the unusable list.
        result = new CaptureMode(m_CurrentFormat.GetFormat(),
                m_CurrentFormat.GetSize(idx).X,
                m_CurrentFormat.GetSize(idx).Y,
                m_CurrentFormat.GetFrameRate(idx).max,
                false);

        return result;
    }

    /**
     * Sends every mode to the native layer and adopts the index it returns. An index out of range
     * leaves the previous m_CaptureMode in place.
     */
    public void ApplyDevice()
    {
        if (m_VideoFormats == null)
        {
            return;
        }

        JniMethodConvention jniLib = VCEngine.getManagers().getAppLogic().getJniManager();
        synchronized (m_CaptureModes)
        {
            jniLib.SetCameraModes(m_CaptureModes, false);

            int index = jniLib.GetCameraPreviewSizeIndex();
            if (index >= 0 && index < m_CaptureModes.size())
            {
                m_CaptureMode = m_CaptureModes.get(index);
            }
        }
    }

    /**
     * An invalid index clears the mode and starts nothing. A valid index starts capture
     * immediately, leaving the recorded start cause unchanged.
     */
    public void SetCaptureMode(int idx)
    {
        if (idx >= 0 && idx < m_CaptureModes.size())
        {
            m_CaptureMode = m_CaptureModes.get(idx);
        } else
        {
            m_CaptureMode = null;
        }

        if (m_CaptureMode == null)
        {
            return;
        }

        Start(m_CaptureMode.Format,
                m_CaptureMode.GetSize(),
                (int) m_CaptureMode.FPS);
    }

    public boolean Start(DeviceChangingCause cause)
    {
        if (m_CaptureMode == null)
        {
            Log.e(LOG_TAG, "Capture mode was not set!");
            return false;
        }

        if (cause != DeviceChangingCause.UNKNOWN)
        {
            m_StartCause = cause;
        }

        return Start(m_CaptureMode.Format,
                m_CaptureMode.GetSize(),
                (int) m_CaptureMode.FPS);
    }

    public boolean GetFlashSupported()
    {
        return m_FlashSupported;
    }

    /**
     * Acts only when the state changes. The device restarts with UNKNOWN causes, so the previously
     * recorded causes survive.
     */
    public void SetFlash(boolean flash)
    {
        if (flash != m_FlashEnabled)
        {
            m_FlashEnabled = flash;
            Stop(DeviceChangingCause.UNKNOWN);
            Start(DeviceChangingCause.UNKNOWN);
        }
    }

    public void SwitchFlash()
    {
        SetFlash(!m_FlashEnabled);
    }

    /**
     * The base device has no pan, tilt or zoom, so these setters do nothing and HasPTZ returns
     * false.
     */
    public void SetPan(int x)
    {

    }

    public void SetTilt(int x)
    {

    }

    public void SetZoom(int x)
    {

    }

    public void Pan(boolean direction)
    {

    }

    public void Tilt(boolean direction)
    {

    }

    public void Zoom(boolean direction)
    {

    }

    public void SetDefaultPTZ()
    {

    }

    public boolean HasPTZ()
    {
        return false;
    }

    /**
     * Takes effect on the next GetBestPreviewFormat call on any device. If the area is zero or
     * negative, no size qualifies and index 0 is chosen.
     */
    public static void SetDisplaySize(int w, int h)
    {
        DISPLAY_WIDTH = w;
        DISPLAY_HEIGHT = h;
    }

    /**
     * List.remove(Object) removes only the first matching entry. So excluding twice adds
     * duplicates, and two include calls are then needed to clear them.
     */
    public static void SetExcludeMJPEG(boolean exclude)
    {
        if (exclude)
        {
            UNUSABLE_FORMATS.add(new Integer(0x100));
            UNUSABLE_FORMATS.add(new Integer(1196444237));
        } else
        {
            UNUSABLE_FORMATS.remove(new Integer(0x100));
            UNUSABLE_FORMATS.remove(new Integer(1196444237));
        }
    }
}
