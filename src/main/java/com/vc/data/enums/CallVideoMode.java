package com.vc.data.enums;

/**
 * Indicates mode that is used to display video streams in call.
 */
public enum CallVideoMode {
	/**
	 * Default mode. In this mode only video of local user should be displayed in a small view and active video of the speaking user in a big view.
	 * If there is no user currently speaking, request user should be shown in the big fullscreen view.
	 */
	NORMAL,
	/**
	 * This mode indicates that some parent view is used to display video of the specified user in fullscreen.
	 */
	WINDOW_SELECTION,
	/**
	 * This mode indicates zoomed video display mode for VR.
	 */
	VIDEO_ZOOM;

	/**
	 * Codes are ordinals, so reordering constants changes them; unmatched values give NORMAL.
	 */
	public static CallVideoMode getMode(int value) {
		for (CallVideoMode mode : CallVideoMode.values()) {
			if (mode.toInt() == value) {
				return mode;
			}
		}
		return CallVideoMode.NORMAL;
	}

	/**
	 * For example VIDEO_ZOOM gives 2.
	 */
	public int toInt() {
		return ordinal();
	}
}
