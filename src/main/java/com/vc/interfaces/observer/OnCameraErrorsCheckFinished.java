package com.vc.interfaces.observer;

import com.vc.data.CameraError;

import java.util.ArrayList;

/**
 * Told the camera errors found by a check; the list may be null or empty.
 */
public interface OnCameraErrorsCheckFinished {
    void onCameraErrorsCheckFinished(ArrayList<CameraError> errors);
}
