/*
 * Classifies the device CPU into a performance mode from its core count, NEON support and maximum
 * frequency. Also maps stored int codes back to modes, giving UNKNOWN when none matches.
 */
package com.vc.data.enums;

import com.vc.hwlib.DeviceInfo;
import com.vc.utils.log.AppLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum DevicePefomanceMode {
    UNKNOWN(0),
    LOW_FREQUENCY(1),
    NO_NEON(2),
    SINGLE_CORE(3),
    MULTI_CORE(4);
    private int value;

    DevicePefomanceMode(int value) {
        this.value = value;
    }

    public static DevicePefomanceMode getDefault() {
        int cores = DeviceInfo.getNumCores();
        boolean neon = DeviceInfo.isNeonCPU();
        String strFr = DeviceInfo.readCPUFrequencyMax();
        // Takes the first signed integer in the frequency string; if there is none, freq stays 0
        // and the device is rated LOW_FREQUENCY. The value is divided by 1000 and logged as MHz.
        // Example: "1800000" becomes 1800, which with NEON and 4 cores gives MULTI_CORE.
        Pattern p = Pattern.compile("-?\\d+");
        Matcher m = p.matcher(strFr);
        long freq = 0;
        if (m.find()) {
            freq = Long.parseLong(m.group());
        }
        freq = freq / 1000;
        DevicePefomanceMode mode = UNKNOWN;
        // Frequency is checked first, so a CPU under 1000 MHz is LOW_FREQUENCY whatever its NEON
        // support or cores, and getDefault never returns UNKNOWN.
        if (freq < 1000) {
            mode = LOW_FREQUENCY;
        } else if (neon) {
            if (cores > 1) {
                mode = MULTI_CORE;
            } else {
                mode = SINGLE_CORE;
            }
        } else {
            mode = NO_NEON;
        }
        AppLogger.d("DevicePefomanceMode", (neon ? "neon" : "no neon")
				+ " CPU current frequency = " + freq + "MHz, cores = " + cores + " mode = " + mode);
        return mode;
    }

    public static DevicePefomanceMode getType(int id) {
        for (DevicePefomanceMode type : DevicePefomanceMode.values()) {
            if (type.toInt() == id) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public int toInt() {
        return value;
    }
}
