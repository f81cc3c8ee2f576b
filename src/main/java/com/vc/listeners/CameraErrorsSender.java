/*
 * Keeps the text of the latest non-empty camera error list in a static field, so pullLastErrors
 * can hand it out once.
 */
package com.vc.listeners;

import com.vc.data.CameraError;
import com.vc.interfaces.observer.OnCameraErrorsCheckFinished;
import com.vc.utils.log.AppLogger;

import java.util.ArrayList;

public class CameraErrorsSender implements OnCameraErrorsCheckFinished {

	private static String lastErrors                = null;

	private static final String TAG = CameraErrorsSender.class.getSimpleName();

    /**
     * Returns null when nothing is pending, and clears the field so the same errors are reported
     * only once.
     */
    public static String pullLastErrors() {
        String result = lastErrors;
        lastErrors = null;
        return result;
    }

	@Override
	public void onCameraErrorsCheckFinished(ArrayList<CameraError> errors) {
		// A null or empty list leaves any earlier pending errors untouched.
		if(errors != null && errors.size() > 0) {
            StringBuilder sb = new StringBuilder();
			for (CameraError error : errors) {
				// Error texts are joined with no separator.
				sb.append(error.toString());
			}
            lastErrors = sb.toString();
			AppLogger.e(TAG, " " + lastErrors);
		}
	}
}
