/*
 * Drives a camera through the camera2 API and forwards each three-plane YUV frame to the native
 * engine. The constructor reads the camera's characteristics and builds its format list.
 * StartInternal takes the open/close semaphore and asks the CameraManager to open the camera.
 * camStateCallback, StartPreview and the session callback then finish the start on the shared
 * background handler and give the permit back. StopInternal waits for that permit before closing
 * the session, the camera and the ImageReader. Frames come in through the ImageReader listener,
 * which holds m_ImageReaderLock while handing the planes to the JNI manager, so a stop cannot
 * close the reader mid-frame.
 */
package com.vc.hwlib.video;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class VideoDeviceAPI2 extends VideoDevice
{
	private static final String LOG_TAG = "VideoDeviceAPI2";
    
    /**
     * Set by onOpened and cleared on stop, disconnect or error; StartPreview and UpdatePreview
     * give up while it is null.
     */
    private CameraDevice m_Camera;
    /**
     * Stays null when reading the characteristics fails in the constructor, which DropOrientation
     * checks for.
     */
    private CameraCharacteristics m_Info;

    private CameraCaptureSession m_PreviewSession;
    /**
     * Built in StartPreview and read again by UpdatePreview to build the repeating request.
     */
    private CaptureRequest.Builder m_PreviewBuilder;

    private ImageReader m_ImageReader;
    /**
     * Guards m_ImageReader between the frame listener, StartPreview and StopInternal.
     */
    private Object m_ImageReaderLock = new Object();

    /**
     * One permit: a start holds it from StartInternal until the session is configured or the start
     * fails, and StopInternal takes it for the close, so a stop waits for a pending start.
     */
    private Semaphore m_CameraOpenCloseLock = new Semaphore(1);
    /**
     * True while the permit taken by StartInternal is still held for the start.
     */
    private boolean m_StartHoldsLock;
    
    VideoDeviceAPI2(CameraManager manager, String cameraId)
    {
        try
        {
            // On failure the constructor returns early with m_Info null and no formats, unique id
            // or device type set.
            m_Info = manager.getCameraCharacteristics(cameraId);
        }
        catch(CameraAccessException e)
        {
            Log.e(LOG_TAG, "VideoDeviceAPI2 error: " + e.getMessage());
            e.printStackTrace();
            return;
        }
        catch(IllegalArgumentException e)
        {
            Log.e(LOG_TAG, "VideoDeviceAPI2 error: " + e.getMessage());
            e.printStackTrace();
            return;
        }

        int level = m_Info.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        int facing = m_Info.get(CameraCharacteristics.LENS_FACING);
        Range<Integer>[] cnvt = m_Info.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        m_Orientation = m_Info.get(CameraCharacteristics.SENSOR_ORIENTATION);
        Boolean fsup = m_Info.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);

        // FLASH_INFO_AVAILABLE may be absent, in which case the flash counts as unsupported.
        m_FlashSupported = (fsup == null) ? false : fsup;
        m_UniqueId = cameraId;
        m_DeviceType = Facing2Type(facing);
        // For example a back lens yields the name "Back camera".
        m_ReserveName = m_DeviceType.toString() + " camera";

        UpdateFormats();
    }

    /**
     * Front and back lenses get their own types; every other facing value maps to EXTERNAL.
     */
    static public VideoDeviceType Facing2Type(int facing)
    {
        switch (facing)
        {
            case CameraCharacteristics.LENS_FACING_FRONT:
                return VideoDeviceType.FRONT;
            case CameraCharacteristics.LENS_FACING_BACK:
                return VideoDeviceType.BACK;
            default:
                return VideoDeviceType.EXTERNAL;
        }
    }

    /**
     * Builds one VideoFormat for each output format that reports sizes, with one frame rate range
     * per size, and hands the list to SetVideoFormats.
     */
    private void UpdateFormats()
    {
        StreamConfigurationMap scMap;

        try
        {
            scMap = m_Info.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        }
        catch (IllegalArgumentException e)
        {
            AppLogger.e(LOG_TAG, "Unable to get camera configuration map");
            e.printStackTrace();
            return;
        }

        int[] formats = scMap.getOutputFormats();
        ArrayList<VideoFormat> videoFormats = new ArrayList<>();

        for (int idx = 0; idx < formats.length; ++idx)
        {
            Size[] szs = scMap.getOutputSizes(formats[idx]);
            if (szs != null)
            {
                VideoFormat.FrameRate fps[] = new VideoFormat.FrameRate[szs.length];

                for (int idx2 = 0; idx2 < szs.length; ++idx2)
                {
                    fps[idx2] = new VideoFormat.FrameRate();
                    try
                    {
                        // Sizes without high-speed support make this call throw
                        // IllegalArgumentException and fall to the catch; supported sizes take
                        // their first high-speed range.
                        Range<Integer> fpsrng[] =
                                scMap.getHighSpeedVideoFpsRangesFor(szs[idx2]);
                        fps[idx2].min = fpsrng[0].getLower();
                        fps[idx2].max = fpsrng[0].getUpper();
                    }
                    catch (IllegalArgumentException e)
                    {
                        // Without a high-speed range the rate is the inverse of the minimum frame
                        // duration in nanoseconds. For example 33,333,333 ns gives 1,000,000,000 /
                        // 33,333,333 = 30 fps as both min and max, and a duration of 0 also yields
                        // 30.
                        long dur = scMap.getOutputMinFrameDuration(formats[idx], szs[idx2]);
                        long fpsm = ((dur > 0) ? (1_000_000_000 / dur) : 30);
                        fps[idx2].min = fpsm;
                        fps[idx2].max = fpsm;
                    }
                }

                // Sizes are converted in the same order, so vszs[i] and fps[i] describe the same
                // mode.
                VideoSize[] vszs = new VideoSize[szs.length];
                for (int idx2 = 0; idx2 < szs.length; ++idx2)
                {
                    vszs[idx2] = new VideoSize(szs[idx2].getWidth(), szs[idx2].getHeight());
                }

                videoFormats.add(new VideoFormat(formats[idx], vszs, fps));
            }
        }

        SetVideoFormats(videoFormats);
    }

    @Override
    public void DropOrientation()
    {
        // When the constructor failed there are no characteristics to read, so the base class
        // handles the reset.
        if (m_Info == null)
            super.DropOrientation();
        else
            m_Orientation = m_Info.get(CameraCharacteristics.SENSOR_ORIENTATION);
    }

    @Override
    protected boolean StartInternal(int format, VideoSize size, int fps)
    {
        Log.d("VideoDeviceAPI2", "StartInternal");

        try
        {
            // Waits up to 2.5 s for a running stop or pending start to give up the permit; on
            // timeout the start is refused without calling OnStartFailed.
            if (!m_CameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS))
            {
                return false;
            }
        }
        catch (InterruptedException e)
        {
            Log.e(LOG_TAG, "Unable to lock camera opening!");
            e.printStackTrace();
            return false;
        }
        // From here the permit belongs to this start until ReleaseStartLock runs in a callback or
        // in one of the failure paths below.
        m_StartHoldsLock = true;
            
        try
        {
            // openCamera only queues the open. Returning true means the request went out; the
            // outcome arrives later through camStateCallback on the background handler.
            VideoDeviceManager.Instance().GetCamera2Wrapper().GetCameraManager().openCamera(
                    m_UniqueId, camStateCallback, s_BackgroundHandler);
            return true;
        }
        catch(CameraAccessException e)
        {
            Log.e(LOG_TAG, "Start: CameraAccessException " + e.getMessage());
            e.printStackTrace();
            // The open could not even be requested, so failure is reported and the permit freed at
            // once.
            OnStartFailed(m_StartCause);
            ReleaseStartLock();
            return false;
        }
        catch(IllegalArgumentException e)
        {
            Log.e(LOG_TAG, "Start: IllegalArgumentException " + e.getMessage());
            e.printStackTrace();
            OnStartFailed(m_StartCause);
            ReleaseStartLock();
            return false;
        }
    }

    @Override
    protected boolean StopInternal()
    {
        super.StopInternal();

        try
        {
            // Blocks with no time limit until a pending start has released its permit, so the
            // camera and reader are not torn down while the start is still building them.
            m_CameraOpenCloseLock.acquire();

            ClosePreviewSession();

            if (null != m_Camera)
            {
                m_Camera.close();
                m_Camera = null;
            }
            synchronized (m_ImageReaderLock)
            {
                if (m_ImageReader != null)
                {
                    // The listener is removed before closing so no further frame callback reaches
                    // the closed reader.
                    m_ImageReader.setOnImageAvailableListener(null, null);
                    m_ImageReader.close();
                    m_ImageReader = null;
                }
            }
        }
        catch (InterruptedException e)
        {
            Log.e(LOG_TAG, "Unable to lock camera closing!");

            return false;
        }
        finally
        {
            m_CameraOpenCloseLock.release();
        }

        // OnDeviceStop runs only after the permit is given back.
        OnDeviceStop();

        return true;
    }
    
    /**
     * Gives back the permit that StartInternal took, once: a disconnect or error after the start
     * has already given it back leaves the lock as it is.
     */
    private void ReleaseStartLock()
    {
        if (m_StartHoldsLock)
        {
            m_StartHoldsLock = false;
            m_CameraOpenCloseLock.release();
        }
    }

    /**
     * Camera state callbacks, delivered on s_BackgroundHandler.
     */
    private CameraDevice.StateCallback camStateCallback = new CameraDevice.StateCallback()
    {
        @Override
        public void onOpened(@NonNull CameraDevice camera)
        {
            Log.d(LOG_TAG, "onOpened");
            // The permit is still held here; StartPreview or the session callbacks it sets up
            // release it.
            m_Camera = camera;
            StartPreview();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera)
        {
            AppLogger.e(LOG_TAG, "Camera disconnected.");
            // No session callback will follow a disconnect or error, so the permit taken in
            // StartInternal is released here if the start still holds it.
            ReleaseStartLock();
            // The device is closed and forgotten before the owner is told, so a later stop finds
            // m_Camera null and does not close it again.
            camera.close();
            m_Camera = null;

            OnDeviceDisconnected();
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error)
        {
            AppLogger.e(LOG_TAG, "Camera error " + String.valueOf(error));
            ReleaseStartLock();
            camera.close();
            m_Camera = null;

            OnDeviceError(error);
        }
    };
    
    /**
     * Called from onOpened with the permit still held. It returns true once the session request is
     * queued, and success is reported only when the session is configured.
     */
    private boolean StartPreview()
    {
        if (null == m_Camera)
        {
            // The camera was cleared before the preview could start, so only the permit is freed
            // and no start result is reported.
            ReleaseStartLock();
            return false;
        }

        try
        {
            synchronized (m_ImageReaderLock)
            {
                // The reader uses the format and size chosen for this start. Its fourth argument
                // is the maximum number of images held at once, so it equals the start frame rate,
                // e.g. 30 buffers at 30 fps.
                m_ImageReader = ImageReader.newInstance(
                        m_StartSize.X, m_StartSize.Y, m_StartFormat, m_StartFPS);
                m_ImageReader.setOnImageAvailableListener(GetImageListener(), s_BackgroundHandler);
            }

            // We set up a CaptureRequest.Builder with the output Surface.
            m_PreviewBuilder
                    = m_Camera.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            m_PreviewBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            // The torch mode is set only on cameras that report a flash; m_FlashEnabled chooses
            // torch or off.
            if (m_FlashSupported)
                m_PreviewBuilder.set(CaptureRequest.FLASH_MODE,
                        m_FlashEnabled ? CameraMetadata.FLASH_MODE_TORCH : CameraMetadata.FLASH_MODE_OFF);

            List<Surface> surfaces = new ArrayList<Surface>();
            // The reader's surface is both the only session output and the request target, and a
            // request target has to be one of the session's outputs.
            surfaces.add(m_ImageReader.getSurface());

            m_PreviewBuilder.addTarget(m_ImageReader.getSurface());

            // Here, we create a CameraCaptureSession for camera preview.
            m_Camera.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session)
                {
                    AppLogger.d(LOG_TAG, "session onConfigured; surf: " + surfaces.toString());
                    // The repeating request starts the frames before success is reported and
                    // before a waiting stop can take the permit.
                    UpdatePreview(session);
                    OnStartSuccess(m_StartCause);
                    ReleaseStartLock();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.e(LOG_TAG, "CameraCaptureSession error: onConfigureFailed");
                    OnStartFailed(m_StartCause);
                    ReleaseStartLock();
                }

                // The remaining session states need no handling.
                @Override
                public void onReady(@NonNull CameraCaptureSession session) {

                }

                @Override
                public void onActive(@NonNull CameraCaptureSession session) {

                }

                @Override
                public void onCaptureQueueEmpty(@NonNull CameraCaptureSession session) {

                }

                @Override
                public void onClosed(@NonNull CameraCaptureSession session) {

                }

                @Override
                public void onSurfacePrepared(@NonNull CameraCaptureSession session, @NonNull Surface surface) {

                }

            }, s_BackgroundHandler);

            return true;
        }
        catch (Exception e)
        {
            // Any failure while building the reader, the request or the session ends the start as
            // failed and frees the permit.
            e.printStackTrace();
            OnStartFailed(m_StartCause);
            ReleaseStartLock();
            return false;
        }
    }
    
    /**
     * Close errors are swallowed, and m_PreviewSession is cleared only when close returns
     * normally.
     */
    private void ClosePreviewSession() {
        if (m_PreviewSession != null) {
            try {
                m_PreviewSession.close();
                m_PreviewSession = null;
            } catch (Exception ignored) {
            }
        }
    }



    /**
     * Shared by every instance: all camera, session and image callbacks in this class are posted
     * to this one handler.
     */
    private static HandlerThread s_BackgroundThread;
    private static Handler s_BackgroundHandler;

    /**
     * Stops any earlier thread first, so calling it twice still leaves one background thread.
     */
    public static void StartHandlerThread() {
        StopHandlerThread();
        s_BackgroundThread = new HandlerThread("CameraBackground");
        s_BackgroundThread.start();
        s_BackgroundHandler = new Handler(s_BackgroundThread.getLooper());
    }

    public static void StopHandlerThread() {
        if (s_BackgroundThread != null) {
            // quitSafely lets messages already due run before the looper exits, and join waits for
            // that; if the wait is interrupted, both fields keep pointing at the quitting thread.
            s_BackgroundThread.quitSafely();
            try {
                s_BackgroundThread.join();
                s_BackgroundThread = null;
                s_BackgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void UpdatePreview(CameraCaptureSession session)
    {
        // Without a session, a camera or a request builder there is nothing to repeat, and
        // m_PreviewSession stays unset.
        if (null == session || null == m_Camera || null == m_PreviewBuilder)
        {
            return;
        }

        try
        {
            // Finally, we start displaying the camera preview.
            session.setRepeatingRequest(m_PreviewBuilder.build(), null, s_BackgroundHandler);
            // The session is kept only after the repeating request was accepted;
            // ClosePreviewSession closes it on stop.
            m_PreviewSession = session;
        }
        catch (CameraAccessException e)
        {
            e.printStackTrace();
        }
    }

    private ImageReader.OnImageAvailableListener GetImageListener()
    {
        return new ImageReader.OnImageAvailableListener()
        {
            @Override
            public void onImageAvailable(ImageReader reader)
            {
                // Holding the lock keeps StopInternal from closing the reader while this frame is
                // read and forwarded.
                synchronized (m_ImageReaderLock)
                {
                    // acquireLatestImage drops older queued images, so a slow consumer skips
                    // frames instead of filling the reader.
                    Image img = reader.acquireLatestImage();
                    if (img != null)
                    {
                        OnFrameAvailable(img);
                        // Closing returns the buffer to the reader, so the plane buffers passed
                        // above are no longer valid after this call.
                        img.close();
                    }
                }
            }
        };
    }

    private void OnFrameAvailable(Image img)
    {
        int orientation = GetFrameOrientation();
        int w = img.getWidth();
        int h = img.getHeight();

        int type = GetDeviceType().ordinal();
        Image.Plane[] planes = img.getPlanes();

        // Only three-plane images are forwarded: plane 0 is luma and planes 1 and 2 are chroma.
        // Each plane is sent with its own pixel and row stride because layouts differ between
        // devices. Frames with another plane count are logged and dropped.
        if (planes.length == 3)
        {
            int pstride = planes[0].getPixelStride();
            int rstride = planes[0].getRowStride();

            int pstrideu = planes[1].getPixelStride();
            int rstrideu = planes[1].getRowStride();

            int pstridev = planes[2].getPixelStride();
            int rstridev = planes[2].getRowStride();

            // The last argument tells the native side whether the frame came from a front camera.
            VCEngine.getManagers().getAppLogic().getJniManager().OnVideoRecordReady21_YUV_420_888(
                    planes[0].getBuffer(), pstride, rstride,
                    planes[1].getBuffer(), pstrideu, rstrideu,
                    planes[2].getBuffer(), pstridev, rstridev,
                    w, h, img.getFormat(), orientation, m_DeviceType == VideoDeviceType.FRONT);

            // Runs on every forwarded frame.
            CheckCapturingStarted();
        }
        else
        {
            AppLogger.d(LOG_TAG, "Planes count is not 3!");
        }
    }
}
