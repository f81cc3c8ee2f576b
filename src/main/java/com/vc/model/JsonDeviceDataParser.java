/*
 * Builds a DevicePreset for the running device from the bundled devices.json asset: the asset is
 * read into a string, parsed with org.json, and walked as a tree keyed by manufacturer, then
 * board, then model. At each depth a "*" entry applies to every device, and a key equal to the
 * lowercased device field applies only to matching devices. Settings applied later overwrite
 * earlier ones, so deeper and device-specific entries win over "*" ones. Each setting key is
 * dispatched by name to one preset field, and small helpers turn "on"/"off", "white"/"black" and
 * decimal strings into values, falling back to the field's current value. Per-run state lives in
 * static fields that fillPresetData resets before parsing.
 */
package com.vc.model;

import android.content.Context;
import android.os.Build;

import com.vc.hwlib.DevicePreset;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.utils.log.AppLogger;
import com.vc.utils.stream.StreamReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDeviceDataParser {

    // JSON OBJECT NAMES
    private static final String TAG = VCEngine.class.getSimpleName();
    private static final String UNKNOWN_PRESET = "unknown preset ";
    /**
     * setPreset skips this key so a preset object can carry notes; inside an "h264" or "vp8"
     * object it is not skipped and is logged as an unknown preset.
     */
    private static final String JSON_OBJECT_COMMENT = "__comment";
    /**
     * Wildcard key; its object applies at any depth regardless of the device, and is applied
     * before the device-specific sibling.
     */
    private static final String DEFAULT_PRESET = "*";
    private static final String PRESET_IGNORE_PROXIMITY_ = "ignore-proximity";
    private static final String PRESET_FORCE_AEC_JSON = "force-aec";
    private static final String PRESET_MAX_WINDOW_GEOMETRY_JSON = "max-window-geometry";
    private static final String PRESET_CHECK_BAD_ECHO_JSON = "check-bad-echo";
    private static final String PRESET_FORCED_TV_MODE = "use-tv-mode";
    private static final String PRESET_USE_REMAP_KEY = "use-remap-key";
    private static final String PRESET_DONT_USE_LIBUVC = "dont-use-libuvc";
    private static final String PRESET_EXCLUDE_MJPEG = "exclude-mjpeg";
    private static final String PRESET_HWENCSTEPS = "hwencsteps";
    private static final String PRESET_ECHO_OFFSET = "echo-offset";
    private static final String PRESET_OBOE_API = "oboe-api";
    private static final String PRESET_FORCE_CAMERA_ANGLE = "force-camera-angle";
    private static final String PRESET_SET_MIRRORED = "set-mirrored";
    private static final String PRESET_AUTO_RECEIVE_CALL = "auto-receive-call";
    private static final String PRESET_RENDER_PAUSE = "render-thread-pause";
    private static final String PRESET_RENDER_PERFORMANCE = "render-performance";
    private static final String PRESET_BUILTIN_NOISE_SUPPRESSION = "builtin-noise-suppression";

    private static final String PRESET_KBPS_IN = "kbps-in";
    private static final String PRESET_KBPS_OUT = "kbps-out";
    private static final String PRESET_CUSTOM_RATE = "custom-rate";
    private static final String PRESET_SENDER_LEVEL = "force-sender-level";

    /**
     * These names are both JSON keys for per-codec objects and the codec context passed to
     * setPresetByName for their inner keys.
     */
    private static final String H264_VIDEOCODEC_JSON_OBJECT = "h264";
    private static final String VP8_VIDEOCODEC_JSON_OBJECT = "vp8";

    private static final String PRESET_ENC = "enc";
    private static final String PRESET_DEC = "dec";
    private static final String PRESET_DEC_FORMAT = "decformat";
    private static final String PRESET_DECSURFACE = "decsurface";

    private static final String IGNORELIST_JSON_ARRAY = "ignorelist";

    private static final String DEFAULT_VALUE = "default";
    private static final String ON_VALUE = "on";
    private static final String OFF_VALUE = "off";
    private static final String VCODEC_STATE_WHITE = "white";
    private static final String VCODEC_STATE_BLACK = "black";
    /**
     * GetIntValue treats this string as "keep the current value".
     */
    private static final String VCODEC_STATE_DEFAULT = "default";
    private static JSONObject mainJsonObj;
    private static String manufacturer = "";
    private static String hwPlatform = "";
    private static String model = "";
    private static String parseJobInfo = "";
    /**
     * Holds lowercase manufacturer, board and model; index i is the key looked up at tree depth i.
     */
    private static String[] deviceInfo;
    /**
     * Deepest level parseLevel processes; it equals the last index of deviceInfo, so deviceInfo is
     * never read past its end.
     */
    private static int MAX_LEVEL_NUM = 2;

    /**
     * Entry point: loads and parses the asset, then merges matching entries into a new
     * DevicePreset and returns it. A JSON syntax error is printed and the preset comes back with
     * only DevicePreset's own initial values.
     */
    public static DevicePreset fillPresetData(Context context) {

        InputStream fileInputStream = null;
        try {
            fileInputStream = context.getAssets().open("devices.json");
        } catch (IOException e) {
            e.printStackTrace();
        }

        mainJsonObj = null;
        parseJobInfo = "";
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        hwPlatform = Build.BOARD;

        // Lowercased, so JSON keys must be lowercase to match; the array order fixes which device
        // field each tree depth compares against.
        deviceInfo = new String[]{manufacturer.toLowerCase(), hwPlatform.toLowerCase(), model.toLowerCase()};

        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = 0;
        String jsonString = "";

        // Copies the asset in 1024-byte chunks until read returns -1, then decodes the whole
        // buffer at once so multi-byte characters are not split across chunks.
        while (true) {
            try {
                if (!((length = fileInputStream.read(buffer)) != -1))
                    break;
            } catch (IOException e) {
                e.printStackTrace();
            }

            result.write(buffer, 0, length);

        }

        // ByteArrayOutputStream.toString decodes with the platform default charset.
        jsonString = result.toString();
        StreamReader.closeStream(fileInputStream);

        DevicePreset devicePreset = new DevicePreset();
        try {
            mainJsonObj = new JSONObject(jsonString);
            // Starts at depth 0, where the wildcard and the manufacturer key are checked.
            parseLevel(devicePreset, 0, mainJsonObj, deviceInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return devicePreset;
    }

    /**
     * Applies every key of one matched object to the preset. Keys that are themselves nested
     * selectors (a "*" or a board/model name) also pass through here, fall to the default case and
     * only log a warning; their contents are applied by parseLevel.
     */
    private static void setPreset(DevicePreset preset, JSONObject jsonObj) {
        for (Iterator<String> iter = jsonObj.keys(); iter.hasNext(); ) {
            String key = iter.next();
            switch (key) {
                case JSON_OBJECT_COMMENT:
                    break;
                default:
                    setPresetByName(preset, key, jsonObj, "");
            }
        }
    }

    /**
     * Maps "on" to true and "off" to false; a missing key or any other text returns defValue,
     * which callers pass as the field's current value, so the field is left as it was.
     */
    private static boolean GetBooleanValue(JSONObject jsonObj, String key, boolean defValue) {
        try {
            String v1 = jsonObj.getString(key);
            if (v1 == null)
                return defValue;

            if (v1.equals(ON_VALUE)) {
                return true;
            } else
                if (v1.equals(OFF_VALUE)) {
                    return false;
                } else
                    return defValue;

        } catch (JSONException e) {
            AppLogger.e(TAG, e.getMessage());
            AppLogger.printStackTraceI(e);
            return defValue;
        }
    }

    /**
     * Maps "white" to 3 and "black" to 1; any other text or a missing key returns defValue,
     * normally the field's current value.
     */
    private static int GetCodecState(JSONObject jsonObj, String key, int defValue) {
        try {
            String v1 = jsonObj.getString(key);
            if (v1 == null)
                return defValue;

            if (v1.equals(VCODEC_STATE_WHITE)) {
                return 3;
            } else
                if (v1.equals(VCODEC_STATE_BLACK)) {
                    return 1;
                } else
                    return defValue;

        } catch (JSONException e) {
            AppLogger.e(TAG, e.getMessage());
            AppLogger.printStackTraceI(e);
            return defValue;
        }
    }

    /**
     * Parses a decimal string, e.g. "12" gives 12. "default" returns defValue, and a missing key
     * or unparsable text such as "12a" is logged and also returns defValue.
     */
    private static int GetIntValue(JSONObject jsonObj, String key, int defValue) {
        try {
            String v1 = jsonObj.getString(key);

            if (v1 == null || v1.equals(VCODEC_STATE_DEFAULT))
                return defValue;

            return Integer.valueOf(v1).intValue();

        } catch (JSONException e) {
            AppLogger.e(TAG, e.getMessage());
            AppLogger.printStackTraceI(e);
            return defValue;
        } catch (Exception e) {
            AppLogger.e(TAG, e.getMessage());
            AppLogger.printStackTraceI(e);
            return defValue;
        }
    }

    /**
     * Sets one preset field from jsonObj[key]. vcodec_json_oject names the enclosing codec object
     * ("h264" or "vp8", compared ignoring case) and is "" at preset level.
     */
    private static void setPresetByName(DevicePreset preset, String key, JSONObject jsonObj, String vcodec_json_oject) {

        try {
            switch (key) {
                case PRESET_IGNORE_PROXIMITY_:
                    preset.IGNORE_PROXIMITY = GetBooleanValue(jsonObj, PRESET_IGNORE_PROXIMITY_, preset.IGNORE_PROXIMITY);
                    break;

                case PRESET_FORCE_AEC_JSON:
                    preset.FORCE_AEC = GetBooleanValue(jsonObj, PRESET_FORCE_AEC_JSON, preset.FORCE_AEC);
                    break;

                case PRESET_MAX_WINDOW_GEOMETRY_JSON:
                    preset.MAX_WINDOW_GEOMETRY = GetBooleanValue(jsonObj, PRESET_MAX_WINDOW_GEOMETRY_JSON, preset.MAX_WINDOW_GEOMETRY);
                    break;

                case PRESET_CHECK_BAD_ECHO_JSON:
                    preset.CHECK_BAD_ECHO = GetBooleanValue(jsonObj, PRESET_CHECK_BAD_ECHO_JSON, preset.CHECK_BAD_ECHO);
                    break;

                case PRESET_FORCED_TV_MODE:
                    preset.USE_TV_MODE = GetBooleanValue(jsonObj, PRESET_FORCED_TV_MODE, preset.USE_TV_MODE);
                    break;

                case PRESET_USE_REMAP_KEY:
                    preset.USE_REMAP_KEY = GetBooleanValue(jsonObj, PRESET_USE_REMAP_KEY, preset.USE_REMAP_KEY);
                    break;

                case PRESET_DONT_USE_LIBUVC:
                    preset.DONT_USE_LIBUVC = GetBooleanValue(jsonObj, PRESET_DONT_USE_LIBUVC, preset.DONT_USE_LIBUVC);
                    break;

                case PRESET_EXCLUDE_MJPEG:
                    preset.EXCLUDE_MJPEG = GetBooleanValue(jsonObj, PRESET_EXCLUDE_MJPEG, preset.EXCLUDE_MJPEG);
                    break;

                // Codec-only keys act only inside an "h264" or "vp8" object; at preset level the
                // context is "" so neither branch runs and the key is silently ignored.
                case PRESET_DECSURFACE:
                    if (vcodec_json_oject.equalsIgnoreCase(H264_VIDEOCODEC_JSON_OBJECT))
                        preset.H264_DEC_SURFACE = GetBooleanValue(jsonObj, PRESET_DECSURFACE, preset.H264_DEC_SURFACE);
                    else if (vcodec_json_oject.equalsIgnoreCase(VP8_VIDEOCODEC_JSON_OBJECT))
                        preset.VP8_DEC_SURFACE = GetBooleanValue(jsonObj, PRESET_DECSURFACE, preset.VP8_DEC_SURFACE);
                    break;

                case PRESET_ENC:
                    if (vcodec_json_oject.equalsIgnoreCase(H264_VIDEOCODEC_JSON_OBJECT))
                        preset.H264_ENC = GetCodecState(jsonObj, PRESET_ENC, preset.H264_ENC);
                    else if (vcodec_json_oject.equalsIgnoreCase(VP8_VIDEOCODEC_JSON_OBJECT))
                        preset.VP8_ENC = GetCodecState(jsonObj, PRESET_ENC, preset.VP8_ENC);
                    break;

                case PRESET_DEC:
                    if (vcodec_json_oject.equalsIgnoreCase(H264_VIDEOCODEC_JSON_OBJECT))
                        preset.H264_DEC = GetCodecState(jsonObj, PRESET_DEC, preset.H264_DEC);
                    else if (vcodec_json_oject.equalsIgnoreCase(VP8_VIDEOCODEC_JSON_OBJECT))
                        preset.VP8_DEC = GetCodecState(jsonObj, PRESET_DEC, preset.VP8_DEC);
                    break;

                case PRESET_HWENCSTEPS:
                    preset.HW_ENC_STEP = GetIntValue(jsonObj, PRESET_HWENCSTEPS, preset.HW_ENC_STEP);
                    break;

                case PRESET_ECHO_OFFSET:
                    preset.ECHO_OFFSET = GetIntValue(jsonObj, PRESET_ECHO_OFFSET, preset.ECHO_OFFSET);
                    break;

                case PRESET_OBOE_API:
                    preset.OBOE_API = GetIntValue(jsonObj, PRESET_OBOE_API, preset.OBOE_API);
                    break;

                case PRESET_DEC_FORMAT:
                    if (vcodec_json_oject.equalsIgnoreCase(H264_VIDEOCODEC_JSON_OBJECT))
                        preset.H264_DEC_FMT = GetIntValue(jsonObj, PRESET_DEC_FORMAT, preset.H264_DEC_FMT);
                    else if (vcodec_json_oject.equalsIgnoreCase(VP8_VIDEOCODEC_JSON_OBJECT))
                        preset.VP8_DEC_FMT = GetIntValue(jsonObj, PRESET_DEC_FORMAT, preset.VP8_DEC_FMT);
                    break;

                // Recurses over the nested codec object's keys with "h264" as context, so e.g.
                // {"h264":{"enc":"black"}} sets H264_ENC to 1. Each inner call catches its own
                // exceptions, so one bad inner key does not stop the rest.
                case H264_VIDEOCODEC_JSON_OBJECT:
                    JSONObject videocodecJSON = jsonObj.getJSONObject(H264_VIDEOCODEC_JSON_OBJECT);
                    Iterator<String> iter = videocodecJSON.keys();
                    while (iter.hasNext()) {
                        String keyInternal = iter.next();
                        setPresetByName(preset, keyInternal, videocodecJSON, H264_VIDEOCODEC_JSON_OBJECT);
                    }
                    iter.remove();
                    break;
                // Same walk as the h264 case, with "vp8" as context so inner codec keys land in
                // the VP8 fields.
                case VP8_VIDEOCODEC_JSON_OBJECT:
                    JSONObject videocodecJSON1 = jsonObj.getJSONObject(VP8_VIDEOCODEC_JSON_OBJECT);
                    Iterator<String> iter1 = videocodecJSON1.keys();
                    while (iter1.hasNext()) {
                        String keyInternal = iter1.next();
                        setPresetByName(preset, keyInternal, videocodecJSON1, VP8_VIDEOCODEC_JSON_OBJECT);
                    }
                    iter1.remove();
                    break;

                // Reads the array as strings. An empty array yields a null list, and each
                // occurrence replaces any list set earlier rather than merging with it.
                case IGNORELIST_JSON_ARRAY:
                    JSONArray ignorelistJsonArray = jsonObj.getJSONArray(IGNORELIST_JSON_ARRAY);
                    String[] ignorelist = null;
                    if (ignorelistJsonArray.length() != 0) {
                        ignorelist = new String[ignorelistJsonArray.length()];
                        for (int i = 0; i < ignorelistJsonArray.length(); i++) {
                            ignorelist[i] = ignorelistJsonArray.getString(i);
                        }
                    }
                    preset.IGNORE_LIST = ignorelist;
                    break;

                case PRESET_FORCE_CAMERA_ANGLE:
                    preset.FORCE_CAMERA_ANGLE = GetIntValue(jsonObj, PRESET_FORCE_CAMERA_ANGLE, preset.FORCE_CAMERA_ANGLE);
                    break;

                case PRESET_SET_MIRRORED:
                    preset.SET_MIRRORED = GetBooleanValue(jsonObj, PRESET_SET_MIRRORED, preset.SET_MIRRORED);
                    break;

                case PRESET_AUTO_RECEIVE_CALL:
                    preset.AUTO_RECEIVE_CALL = GetBooleanValue(jsonObj, PRESET_AUTO_RECEIVE_CALL, preset.AUTO_RECEIVE_CALL);
                    break;

                case PRESET_RENDER_PAUSE:
                    preset.RENDER_PAUSE = GetBooleanValue(jsonObj, PRESET_RENDER_PAUSE, preset.RENDER_PAUSE);
                    break;

                case PRESET_RENDER_PERFORMANCE:
                    // The stored enum's ordinal is the fallback, so "default" or a bad number
                    // converts back through FromInt to the value already held.
                    preset.RENDER_PERFORMANCE = JniMethodConvention.RenderPerformance.FromInt(GetIntValue(jsonObj, PRESET_RENDER_PERFORMANCE, preset.RENDER_PERFORMANCE.ordinal()));
                    break;

                case PRESET_BUILTIN_NOISE_SUPPRESSION:
                    preset.BUILTIN_NOISE_SUPPRESSION = GetBooleanValue(jsonObj, PRESET_BUILTIN_NOISE_SUPPRESSION, preset.BUILTIN_NOISE_SUPPRESSION);
                    break;
                case PRESET_KBPS_IN:
                    preset.KBPS_IN = GetIntValue(jsonObj, PRESET_KBPS_IN, preset.KBPS_IN);
                    break;

                case PRESET_KBPS_OUT:
                    preset.KBPS_OUT = GetIntValue(jsonObj, PRESET_KBPS_OUT, preset.KBPS_OUT);
                    break;

                case PRESET_CUSTOM_RATE:
                    preset.CUSTOM_RATE = GetBooleanValue(jsonObj, PRESET_CUSTOM_RATE, preset.CUSTOM_RATE);
                    break;
                case PRESET_SENDER_LEVEL:
                    preset.SENDER_LEVEL = GetIntValue(jsonObj, PRESET_SENDER_LEVEL, preset.SENDER_LEVEL);
                    break;

                // Unrecognised keys only log a warning; the preset is left unchanged.
                default:
                    AppLogger.w(TAG, UNKNOWN_PRESET + key);
                    break;
            }
        } catch (Exception ex) {
            AppLogger.e(TAG, ex.getMessage());
            AppLogger.printStackTraceI(ex);
        }
    }

    /**
     * Depth-first merge. Example with manufacturer "acme": for
     * {"*":{"force-aec":"off"},"acme":{"force-aec":"on"}}, depth 0 applies "*" first (FORCE_AEC
     * false), then "acme" (FORCE_AEC true), so the specific entry wins. Inside each matched child,
     * depth 1 looks for "*" and the board name, depth 2 for "*" and the model.
     */
    private static void parseLevel(DevicePreset preset, int level, JSONObject jsonObj, String[] arrayS) {
        // Stops below the model level, so a wildcard nested deeper than three levels is never
        // applied.
        if (level > MAX_LEVEL_NUM)
            return;

        // The wildcard is handled before the device key so device-specific values overwrite it.
        Boolean hasDefaultName = jsonObj.has(DEFAULT_PRESET);
        if (hasDefaultName) {
            JSONObject jsonObjChild = null;
            try {
                jsonObjChild = jsonObj.getJSONObject(DEFAULT_PRESET);
                if (jsonObjChild != null) {
                    // The child's own settings are applied before recursing, so anything matched
                    // deeper overrides them.
                    setPreset(preset, jsonObjChild);
                    parseLevel(preset, level + 1, jsonObjChild, arrayS);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Matches the device field for this depth: manufacturer at 0, board at 1, model at 2.
        Boolean hasmanufacturer = jsonObj.has(arrayS[level]);
        if (hasmanufacturer) {
            JSONObject jsonObjChild = null;
            try {
                jsonObjChild = jsonObj.getJSONObject(arrayS[level]);
                if (jsonObjChild != null) {
                    setPreset(preset, jsonObjChild);
                    parseLevel(preset, level + 1, jsonObjChild, arrayS);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
