/*
 * Turns Android AudioDeviceInfo type codes into the app's output-type enum and into readable
 * labels for logging, and dumps a device array to the log. Each method is static and stateless.
 * map is a lookup from platform code to AudioOutDeviceType; obtainStringType and print only serve
 * diagnostics.
 */
package com.vc.hwlib.audio;

import android.media.AudioDeviceInfo;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.vc.data.enums.AudioOutDeviceType;
import com.vc.utils.log.AppLogger;

/**
 * AudioDeviceInfo first appears in API 23, so the class is limited to that level.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class AudioDeviceInfoMapper
{
    /**
     * The earpiece becomes QUIET_SPEAKER and the built-in speaker becomes SPEAKERPHONE; the other
     * listed codes map to values of the same name. The built-in mic, TYPE_UNKNOWN and any code not
     * listed fall to NONEXISTENT, so a NONEXISTENT result does not tell an input-only device from
     * an unrecognized one.
     */
    public static AudioOutDeviceType map( AudioDeviceInfo deviceInfo )
    {
        switch (deviceInfo.getType())
        {
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                return AudioOutDeviceType.QUIET_SPEAKER;

            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                return AudioOutDeviceType.SPEAKERPHONE;

            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                return AudioOutDeviceType.WIRED_HEADPHONES;

            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                return AudioOutDeviceType.WIRED_HEADSET; /* device includes a microphone */

            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                return AudioOutDeviceType.BLUETOOTH_HEADSET; /* Bluetooth device typically used for telephony */

            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                return AudioOutDeviceType.BLUETOOTH_HEADPHONES; /* Bluetooth device supporting the A2DP profile */

            case AudioDeviceInfo.TYPE_FM:
                return AudioOutDeviceType.TYPE_FM;

            case AudioDeviceInfo.TYPE_AUX_LINE:
                return AudioOutDeviceType.TYPE_AUX_LINE;

            case AudioDeviceInfo.TYPE_LINE_ANALOG:
                return AudioOutDeviceType.TYPE_LINE_ANALOG;

            case AudioDeviceInfo.TYPE_LINE_DIGITAL:
                return AudioOutDeviceType.TYPE_LINE_DIGITAL;

            case AudioDeviceInfo.TYPE_HDMI:
                return AudioOutDeviceType.TYPE_HDMI;

            case AudioDeviceInfo.TYPE_DOCK:
                return AudioOutDeviceType.TYPE_DOCK;

            case AudioDeviceInfo.TYPE_IP:
                return AudioOutDeviceType.TYPE_IP;

            case AudioDeviceInfo.TYPE_USB_DEVICE:
                return AudioOutDeviceType.TYPE_USB_DEVICE;

            case AudioDeviceInfo.TYPE_USB_ACCESSORY:
                return AudioOutDeviceType.TYPE_USB_ACCESSORY;

            case AudioDeviceInfo.TYPE_BUS:
                return AudioOutDeviceType.TYPE_BUS;

            case AudioDeviceInfo.TYPE_TELEPHONY:
                return AudioOutDeviceType.TYPE_TELEPHONY;

            default:
                return AudioOutDeviceType.NONEXISTENT;
        }
    }
    /**
     * The labels are not uniform: some keep a TYPE_ prefix, such as TYPE_FM, and others drop it,
     * such as HDMI, so they suit display rather than parsing. Codes not listed, including newer
     * platform types, give "Undefined type".
     */
    public static String obtainStringType(int type)
    {
        switch (type)
        {
            case AudioDeviceInfo.TYPE_UNKNOWN:
                return "TYPE_UNKNOWN";

            case AudioDeviceInfo.TYPE_BUILTIN_MIC:
                return "BUILTIN_MIC";

            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                return "BUILTIN_EARPIECE";

            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                return "BUILTIN_SPEAKER";

            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                return "WIRED_HEADPHONES";

            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                return "WIRED_HEADSET"; /* device includes a microphone */

            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                return "BLUETOOTH_SCO"; /* Bluetooth device typically used for telephony */

            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                return "BLUETOOTH_A2DP"; /* Bluetooth device supporting the A2DP profile */

            case AudioDeviceInfo.TYPE_FM:
                return "TYPE_FM";

            case AudioDeviceInfo.TYPE_AUX_LINE:
                return "AUX_LINE";

            case AudioDeviceInfo.TYPE_LINE_ANALOG:
                return "LINE_ANALOG";

            case AudioDeviceInfo.TYPE_LINE_DIGITAL:
                return "LINE_DIGITAL";

            case AudioDeviceInfo.TYPE_HDMI:
                return "HDMI";

            case AudioDeviceInfo.TYPE_DOCK:
                return "DOCK";

            case AudioDeviceInfo.TYPE_IP:
                return "TYPE_IP";

            case AudioDeviceInfo.TYPE_USB_DEVICE:
                return "USB_DEVICE";

            case AudioDeviceInfo.TYPE_USB_ACCESSORY:
                return "USB_ACCESSORY";

            case AudioDeviceInfo.TYPE_BUS:
                return "TYPE_BUS";

            case AudioDeviceInfo.TYPE_TELEPHONY:
                return "TELEPHONY";


            default:
                return "Undefined type";
        }
    }
    /**
     * Logs one info line per device with the label, the platform's toString and the product name.
     * A null array throws NullPointerException in the for-each loop.
     */
    public static void print(AudioDeviceInfo[] typeOfAudioDevicesAsAPI_M)
    {
        for (AudioDeviceInfo i : typeOfAudioDevicesAsAPI_M)
        {
            AppLogger.i("AudioDevice", obtainStringType(i.getType()) + " , ----- " + i.toString() + ", device name: " + i.getProductName());
        }
    }
}
