/*
 * Turns hardware video encoding and decoding on or off per codec in the native layer. Each setter
 * passes that codec's FOURCC constant and the flag to the JNI manager. The class also holds
 * integer constants for codec states.
 */
package com.vc.hwlib.codec;

import com.vc.model.VCEngine;

public class CodecState {
	public static String CODEC_STATE_TAG = CodecState.class.getSimpleName();

    public static final int UNAVAILABLE = 0;
    public static final int BLACK_LISTED = 1;
    public static final int UNTESTED = 2;
    public static final int WHITE_LISTED = 3;

    /**
     * These identifiers are the first argument to SetHardwareVideoEncode and
     * SetHardwareVideoDecode and select which codec the flag applies to.
     */
    public static final int VP8_FOURCC = 809006704;
    public static final int h264_FOURCC = 875980918;

    public static void setHardwareVideoEncode_VP8(boolean val) {
        VCEngine.getManagers().getAppLogic().getJniManager().SetHardwareVideoEncode(VP8_FOURCC, val);
    }
    public static void setHardwareVideoEncode_H264(boolean val) {
        VCEngine.getManagers().getAppLogic().getJniManager().SetHardwareVideoEncode(h264_FOURCC, val);
    }

    public static void setHardwareVideoDecode_VP8(boolean val) {
        VCEngine.getManagers().getAppLogic().getJniManager().SetHardwareVideoDecode(VP8_FOURCC, val);
    }
    public static void setHardwareVideoDecode_H264(boolean val) {
        VCEngine.getManagers().getAppLogic().getJniManager().SetHardwareVideoDecode(h264_FOURCC, val);
    }
}
