/*
 * Maps integer codes to video source kinds by position; any code out of range gives VST_UNKNOWN.
 */
package com.vc.jnilib.data;

public enum VideoSourceType {

	VST_UNKNOWN,
    VST_CAMERA,
    VST_DESKTOP,
    VST_APPLICATION,
    VST_IMAGE;

    /**
     * Cached once because values() builds a new array on every call.
     */
    private static VideoSourceType[] cache = values();

    public static VideoSourceType FromInt(int i) {
        return i >= 0 && i < cache.length ? cache[i] : VST_UNKNOWN;
    }
}
