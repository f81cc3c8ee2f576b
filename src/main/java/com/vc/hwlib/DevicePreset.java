/*
 * Holds per-device tuning values as public mutable fields: the identity strings default from
 * android.os.Build, and the rest start at fixed defaults that other code may overwrite. Four int
 * fields hold codec states for H.264 and VP8, one encoder and one decoder each. getVCodecState
 * reads them by FOURCC and direction, and setVCodeAvailable fills in 2 only where the state is
 * still 0. isVideoCodecIgnored checks a codec name against an optional ignore list. isMIUI detects
 * that system by running the getprop shell command through getSystemProperty.
 */
package com.vc.hwlib;

import android.os.Build;
import android.text.TextUtils;

import com.vc.hwlib.codec.CodecState;
import com.vc.jnilib.convention.JniMethodConvention;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DevicePreset {

    private static final String TAG = DevicePreset.class.getSimpleName();
    private static final int HWENCSTEPS_MIN = 0;
    private static final int HWENCSTEPS_MAX = 7;
    private static final int ECHO_OFFSET_MIN = -1500;
    private static final int ECHO_OFFSET_MAX = 1500;
    private static final int CAMERA_API_MAX = 2;

    public String MANUFACTURER = Build.MANUFACTURER;
    public String PLATFORM = Build.BOARD;
    public String MODEL = Build.MODEL;
    public boolean IGNORE_PROXIMITY = false;
    public boolean FORCE_AEC = false;
    public int HW_ENC_STEP = 0;
    public boolean MAX_WINDOW_GEOMETRY = false;
    public int ECHO_OFFSET = 0;
    public int OBOE_API = 0;
    public boolean CHECK_BAD_ECHO = false;
    public boolean USE_TV_MODE = false;
    public boolean USE_REMAP_KEY = false;
    public boolean DONT_USE_LIBUVC = true;
    public boolean EXCLUDE_MJPEG = false;
    public int FORCE_CAMERA_ANGLE = -1;
    public boolean SET_MIRRORED = true;
    public boolean AUTO_RECEIVE_CALL = false;
    public boolean RENDER_PAUSE = true;
    public JniMethodConvention.RenderPerformance RENDER_PERFORMANCE = JniMethodConvention.RenderPerformance.notDefined;
    public boolean BUILTIN_NOISE_SUPPRESSION = true;
    public int KBPS_IN = 4096;
    public int KBPS_OUT = 4096;
    public boolean CUSTOM_RATE = false;
    public int SENDER_LEVEL = 0;
    /**
     * A null list means no codec is ignored; isVideoCodecIgnored checks for null before looping.
     */
    public String [] IGNORE_LIST=null;
    public int VP8_ENC = 0;
    public int VP8_DEC = 0;
    public int H264_ENC = 0;
    public int H264_DEC = 0;
    public int VP8_DEC_FMT = 0;
    public int H264_DEC_FMT = 0;
    public boolean VP8_DEC_SURFACE = false;
    public boolean H264_DEC_SURFACE = false;

    /**
     * Matching is exact and case-sensitive through String.equals. A null codecName throws
     * NullPointerException only when the list is non-null and non-empty, because only then does
     * the loop call equals.
     */
    public final boolean isVideoCodecIgnored(String codecName) {
        if (IGNORE_LIST == null)
            return false;
        for (int i = 0; i < IGNORE_LIST.length; ++i) {
            if (codecName.equals(IGNORE_LIST[i]))
                return true;
        }
        return false;
    }

    /**
     * Only h264_FOURCC and VP8_FOURCC are mapped; any other FOURCC returns 0, the same value as a
     * field that was never set.
     */
    public final int getVCodecState(int vcodec,boolean isEncoder){
        switch (vcodec) {
            case CodecState.h264_FOURCC:
                if(isEncoder)
                    return H264_ENC;
                else
                    return H264_DEC;
            case CodecState.VP8_FOURCC:
                if(isEncoder)
                    return VP8_ENC;
                else
                    return VP8_DEC;
        }
        return 0;
    }
    /**
     * True only when the property text is non-empty; TextUtils.isEmpty treats the null that
     * getSystemProperty returns on IOException the same as an empty value.
     */
    public boolean isMIUI() {
            return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
        }

        /**
         * Returns only the first line that getprop prints. It returns null when exec or reading
         * throws IOException, or when the command writes nothing, because readLine then returns
         * null at end of stream.
         */
        public static String getSystemProperty(String propName) {
            String line = null;
            BufferedReader input = null;
            Process p = null;
            try {
                p = Runtime.getRuntime().exec("getprop " + propName);
                input = new BufferedReader(new InputStreamReader(
                        p.getInputStream()), 1024);
                line = input.readLine();
                input.close();
            } catch (IOException ex) {
                return null;
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (p != null) {
                    // Destroying the child in finally releases the process whether reading
                    // succeeded, failed or returned early.
                    p.destroy();
                }
            }
            return line;
        }


        /**
         * Promotes a state only from 0 to 2 and leaves any nonzero value as it is. For example,
         * H264_ENC = 0 becomes 2, while H264_ENC = 1 stays 1. FOURCCs other than H.264 and VP8
         * leave every field unchanged.
         */
        public final void setVCodeAvailable(int vcodec, boolean isEncoder) {
        switch (vcodec) {
            case CodecState.h264_FOURCC:
                if(isEncoder) {
                    if (H264_ENC == 0) {
                        H264_ENC = 2;
                    }
                } else {
                    if (H264_DEC == 0){
                        H264_DEC = 2;
                    }
                }
                break;
            case CodecState.VP8_FOURCC:
                if(isEncoder) {
                    if (VP8_ENC == 0){
                        VP8_ENC = 2;
                    }
                } else {
                    if (VP8_DEC == 0){
                        VP8_DEC = 2;
                    }
                }
                break;
        }

    }

}
