package com.vc.data.enums;

/**
 * State of the camera preview before a conference.
 */
public enum CameraPreviewState {
    DEFAULT
}
