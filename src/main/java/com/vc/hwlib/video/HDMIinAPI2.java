/*
 * Video device for HDMI input. It keeps VideoDeviceAPI2's camera handling but reserves the name
 * "HDMI IN" and reports the HDMI device type.
 */
package com.vc.hwlib.video;

import android.hardware.camera2.CameraManager;

public class HDMIinAPI2 extends VideoDeviceAPI2 {
	private static final String LOG_TAG = "HDMIinAPI2";

	HDMIinAPI2(CameraManager cameraManager, String id) {
		super(cameraManager, id);
		m_ReserveName = "HDMI IN";
		m_DeviceType = VideoDeviceType.HDMI;
	}
}
