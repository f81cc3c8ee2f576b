/*
 * Maps camera movement commands to the fixed codes 33–41 and back. FromInt scans every value and
 * falls back to HOME for an unknown code, so 99 gives HOME.
 */
package com.vc.hwlib.video;

public enum CameraControl {
	UP(33),
	DOWN(34),
	LEFT(35),
	RIGHT(36),
	ZOOM_IN(37),
	ZOOM_OUT(38),
	FOCUS_IN(39),
	FOCUS_OUT(40),
	HOME(41);
	private int value;

	CameraControl(int int_val) {
		this.value = int_val;
	}

	public int ToInt() {
		return value;
	}

	public static CameraControl FromInt(int int_val) {
		for (CameraControl v : values()) {
			if (v.value == int_val)
				return v;
		}
		return HOME;
	}
}
