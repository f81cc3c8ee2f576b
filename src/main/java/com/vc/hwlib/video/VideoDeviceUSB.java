/*
 * Exposes a USB camera whose capture runs in native code, reached through a file descriptor from
 * the USB manager. Once permission exists, SetConnection opens the device, registers the
 * descriptor natively and reads formats and PTZ state, then closes it again. StartInternal opens a
 * fresh connection for StartUSBDevice and keeps it until StopInternal or a failed start closes it.
 * Permission is requested through VideoDeviceManager and comes back through PermissionResult.
 * Every PTZ change updates the local PTZValue and then pushes the whole value to the device.
 */
package com.vc.hwlib.video;

import android.app.PendingIntent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class VideoDeviceUSB extends VideoDevice
{
	private static final String LOG_TAG = "VideoDeviceUSB";

    private int m_DeviceId = 0;
    private int m_ProductId = 0;
    private int m_Interface = 0;
    private UsbDevice m_USBDevice;
    /**
     * Open only while formats are read or capture runs; only ConnectToDevice and Disconnect set
     * it.
     */
    private UsbDeviceConnection m_USBconnection;

    private native boolean StartUSBDevice(int deviceId, int fd, int format, int width, int height, int fps);
    private native void StopUSBDevice(int deviceId);

    /**
     * The unique id is the USB device id as text, e.g. device id 1002 gives "1002".
     */
    VideoDeviceUSB(UsbDevice device)
    {
        m_ReserveName = "USB Camera";
    	m_USBDevice = device;
        m_DeviceId = m_USBDevice.getDeviceId();
        m_ProductId = m_USBDevice.getProductId();
        m_UniqueId = String.valueOf(m_DeviceId);

        // Manufacturer and product names need API 21; older systems only log the vendor id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            m_ManufacturerName = m_USBDevice.getManufacturerName();
            m_ProductName = m_USBDevice.getProductName();
        }
        else
            Log.w(LOG_TAG, "UsbDevice vendor id: " + m_USBDevice.getVendorId());

        m_DeviceType = VideoDeviceType.EXTERNAL;
    }

    @Override public void SetOrientation(int orientation)
    {
        // don't set orientation for USB device
    }

    /**
     * Formats are read right away only when permission was already granted; otherwise they wait
     * for PermissionResult.
     */
    @Override protected void OnAddedToVideoManager()
    {
        if (HasPermission())
            SetConnection();
    }

    @Override public void RequestPermission()
    {
        if (!HasPermission())
        {
            // No request is sent when the manager has no intent for this device.
            PendingIntent intent = VideoDeviceManager.Instance().GetUsbPermissionIntent(m_DeviceId);
            if (intent != null)
                VideoDeviceManager.Instance().GetUsbManager().requestPermission(m_USBDevice, intent);
        }
    }

    @Override public boolean HasPermission() {
        return VideoDeviceManager.Instance().GetUsbManager().hasPermission(m_USBDevice);
    }

    public boolean SetConnection()
    {
        int fd = ConnectToDevice();
        // A descriptor of 0 marks a failed open, since ConnectToDevice returns 0 when openDevice
        // gives null. Either failure closes whatever connection was opened.
        if (fd == 0 ||!VideoDeviceManager.AddUSBDeviceC(m_DeviceId, fd))
        {
            Log.e(LOG_TAG, "Failed to add USB video device");
            Disconnect();
            return false;
        }

        UpdateFormats();

        // The connection is only needed while formats are read, so it is closed on success too.
        Disconnect();
        return true;
    }

    private void Disconnect()
    {
    	if (m_USBconnection != null)
    	{
            m_USBconnection.close();
            m_USBconnection = null;
    	}
    }

    private int ConnectToDevice()
    {
        // Any earlier connection is closed first, so at most one is open.
        Disconnect();

        m_USBconnection = VideoDeviceManager.Instance().GetUsbManager().openDevice(m_USBDevice);
        if (m_USBconnection == null)
            return 0;

        m_Interface = 0;

        return m_USBconnection.getFileDescriptor();
    }

    private void UpdateFormats()
    {
        // Formats and PTZ come from the native side, which knows the device by its id after
        // AddUSBDeviceC.
        ArrayList<VideoFormat> formats = new ArrayList<>(Arrays.asList(
                VideoDeviceManager.GetVideoFormatsC(m_DeviceId)));

        SetVideoFormats(formats);

        m_PTZ = VideoDeviceManager.GetVideoDevicePTZC(m_DeviceId);
    }

    public int GetDeviceId() { return m_DeviceId; }
    public UsbDevice GetUsbDevice() { return m_USBDevice; }

    public boolean PermissionResult(boolean result)
    {
        // A denied permission returns false without touching the device.
        return result ? SetConnection() : false;
    }

    // START STOP SECTION =================================================
    @Override
    protected boolean StartInternal(int format, VideoSize size, int fps)
    {
        int fd = ConnectToDevice();
        // A failed open skips the native start and counts as a failed start.
        boolean started = (fd == 0) ? false : StartUSBDevice(
                m_DeviceId, fd, format, size.X, size.Y, fps);
        if (started)
        {
            OnStartSuccess(m_StartCause);
            CheckCapturingStarted();
        }
        else
        {
            OnStartFailed(m_StartCause);
            // close the connection opened above
            Disconnect();
        }
        return started;
    }

    @Override protected boolean StopInternal()
    {
        super.StopInternal();
        // The native capture is stopped before the descriptor it uses is closed.
        StopUSBDevice(m_DeviceId);
        Disconnect();
        OnDeviceStop();
        return true;
    }
    // END START STOP SECTION =================================================

    // PTZ SECTION =================================================
    private PTZValue m_PTZ = new PTZValue();

    @Override public boolean HasPTZ() { return m_PTZ.Supported(); }

    /**
     * Each setter changes m_PTZ through PTZValue and then sends the whole value, so the native
     * side gets pan, tilt and zoom together.
     */
    @Override public void  SetPan(int pan) {
        m_PTZ.SetPanRelative(pan);
        VideoDeviceManager.SetVideoDevicePTZC(m_DeviceId, m_PTZ);
    }

    @Override public void SetTilt(int tilt) {
        m_PTZ.SetTiltRelative(tilt);
        VideoDeviceManager.SetVideoDevicePTZC(m_DeviceId, m_PTZ);
    }

    @Override public void  SetZoom(int zoom) {
        m_PTZ.SetZoomRelative(zoom);
        VideoDeviceManager.SetVideoDevicePTZC(m_DeviceId, m_PTZ);
    }

    @Override public void   Pan(boolean r)
    {
        m_PTZ.Pan(r);
        VideoDeviceManager.SetVideoDevicePTZC(m_DeviceId, m_PTZ);
    }

    @Override public void  Tilt(boolean d)
    {
        m_PTZ.Tilt(d);
        VideoDeviceManager.SetVideoDevicePTZC(m_DeviceId, m_PTZ);
    }

    @Override public void  Zoom(boolean o)
    {
        m_PTZ.Zoom(o);
        VideoDeviceManager.SetVideoDevicePTZC(m_DeviceId, m_PTZ);
    }

    @Override public void SetDefaultPTZ() {
        // The reset is done natively, and its returned value replaces the local one.
        m_PTZ = VideoDeviceManager.ResetVideoDevicePTZC(m_DeviceId);
    }

    // END PTZ SECTION =================================================
}
