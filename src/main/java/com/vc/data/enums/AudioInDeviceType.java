/*
 * Maps integer audio input device codes to enum constants and back, and pairs some inputs with
 * their matching output device. Each constructor registers its code in a shared lookup map, which
 * find reads. Unknown codes are logged and give NONEXISTENT. Constants without an override return
 * NONEXISTENT from getOutputDevice.
 */
package com.vc.data.enums;

import com.vc.utils.log.AppLogger;

import java.util.HashMap;
import java.util.Map;

public enum AudioInDeviceType {

    BLUETOOTH_HEADSET(7) {
        @Override
        public AudioOutDeviceType getOutputDevice() {
            return AudioOutDeviceType.BLUETOOTH_HEADSET;
        }
    },
    TYPE_BUILTIN_MIC(15),
    WIRED_HEADSET(3) {
        @Override
        public AudioOutDeviceType getOutputDevice() {
            return AudioOutDeviceType.WIRED_HEADSET;
        }
    },
    TYPE_USB_ACCESSORY(12),
    TYPE_USB_DEVICE(11),
    TYPE_USB_HEADSET(22) {
        @Override
        public AudioOutDeviceType getOutputDevice() {
            return AudioOutDeviceType.TYPE_USB_HEADSET;
        }
    },
    TYPE_HDMI_ARC(10) {
        @Override
        public AudioOutDeviceType getOutputDevice() {
            return AudioOutDeviceType.TYPE_HDMI;
        }
    },
    TYPE_IP(20),
    TYPE_BUS(21),
    TYPE_DOCK(13),
    TYPE_LINE_DIGITAL(6),
    TYPE_LINE_ANALOG(5),
    USB_CAM(101),
    TYPE_FM(14),
    TYPE_FM_TUNER(16),
    TYPE_TV_TUNER(17),
    TYPE_TELEPHONY(18),
    TYPE_UNKNOWN(0),
    NONEXISTENT(200);

    private int value;

    //=====================================
    // inner
    //=====================================
    private static class Holder {
        static Map<Integer, AudioInDeviceType> valueMap = new HashMap<>();
    }

    //=====================================
    // methods
    //=====================================

    AudioInDeviceType(int value) {
        this.value = value;
        // A later constant with the same code would replace the earlier one in the map; the codes
        // here are all distinct.
        AudioInDeviceType.Holder.valueMap.put(value, this);
    }

    public static AudioInDeviceType find(int val) {
        // Example: find(7) gives BLUETOOTH_HEADSET, while find(9) has no entry, so it is logged
        // and gives NONEXISTENT.
        AudioInDeviceType t = Holder.valueMap.get(val);

        if (t == null) {
            AppLogger.e("AudioInDeviceType", "Unsupported type " + val);
            t = NONEXISTENT;
        }

        return t;
    }

    public AudioOutDeviceType getOutputDevice() {
        return AudioOutDeviceType.NONEXISTENT;
    }

    public int toInt() {
        return value;
    }
}
