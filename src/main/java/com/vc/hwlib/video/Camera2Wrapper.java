/*
 * Thin helper over the Camera2 CameraManager. StartHandlerThread starts the handler thread owned
 * by VideoDeviceAPI2 and takes the manager from the given context. The other methods list camera
 * IDs and map a camera's lens facing to a VideoDeviceType. StartHandlerThread must run first,
 * because until then the manager is null.
 */
package com.vc.hwlib.video;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.vc.utils.log.AppLogger;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class Camera2Wrapper {

	private static final String LOG_TAG = "Camera2Wrapper";

	private CameraManager m_CameraManager;

	public void StartHandlerThread(Context context)
	{
		// A null context returns before anything starts, which leaves the manager null.
		if (context == null)
			return;
		VideoDeviceAPI2.StartHandlerThread();
        m_CameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

	public CameraManager GetCameraManager() {
		return m_CameraManager;
	}
    
    public String[] GetCameraIds()
    {
    	if (m_CameraManager != null)
    	{
    		try {
				return m_CameraManager.getCameraIdList();	    		
			} catch (CameraAccessException e) {
				AppLogger.e(LOG_TAG, "GetCameraIds error: "+e.getMessage());
				e.printStackTrace();
			}
    	}
    	// Null means there is no manager or listing failed; this is distinct from an empty array
    	// meaning no cameras.
    	return null;
    }
    
	public VideoDeviceType GetCameraFacing(String camId)
	{
		try {
			// Uses the manager without a null check, so StartHandlerThread must already have set
			// it.
			CameraCharacteristics info = m_CameraManager.getCameraCharacteristics(camId);
			int facing = info.get(CameraCharacteristics.LENS_FACING);
			return VideoDeviceAPI2.Facing2Type(facing);
		} catch (CameraAccessException e) {
			AppLogger.e(LOG_TAG, "GetCameraFacing access error: "+e.getMessage());
		}
		catch (IllegalArgumentException e) {
			AppLogger.e(LOG_TAG, "GetCameraFacing illegal argument error: "+e.getMessage());
		}
		// IDs that cannot be read or are unknown fall back to EXTERNAL.
		return VideoDeviceType.EXTERNAL;
	}
    
    public void StopHandlerThread()
    {
    	VideoDeviceAPI2.StopHandlerThread();
    }
}
