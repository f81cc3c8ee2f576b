/*
 * Gathers device facts for diagnostics and feature checks from Build fields, /proc and /sys files,
 * the package manager, telephony and the native library. Costly answers are computed once and kept
 * in static fields: the emulator verdict, the NEON flag and the DeviceFeatures singleton, which
 * reuses those two checks. Camera details come only from the list and current device passed to
 * setActualInfo and setCurrentVideoDevice, so getCamerasInfo reports None until those run.
 * getModeInfo joins native build data, server state, the getHWCapabilities list, codec limits,
 * audio flags, network name and the current camera into one line, while getFullInfo builds a
 * multi-line system report.
 */
package com.vc.hwlib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.vc.hwlib.audio.AudioConfig;
import com.vc.hwlib.video.VideoDevice;
import com.vc.interfaces.IConnectionChangesHandler;
import com.vc.jnilib.FSM;
import com.vc.model.VCEngine;
import com.vc.utils.PackageHelper;
import com.vc.utils.log.AppLogger;
import com.vc.utils.txt.AppName;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

@SuppressWarnings("SameParameterValue")
public class DeviceInfo {
    public static final String DEVICE_PLATFORM = Build.BOARD;
    public static final String DEVICE_MODEL = Build.MODEL;
    public static final String DEVICE = Build.DEVICE;

    /**
     * Starts empty; while it stays empty, each positive manufacturer check below re-sends the
     * serial and notification broadcasts, and getModeInfo prints it next to Build.SERIAL.
     */
    public static String ownSN = "";

    private static final String TAG = DeviceInfo.class.getSimpleName();
    private static final String GO_TO_NEXT_LINE = "\n";

    /**
     * Tri-state cache for isEmulator: -1 not yet computed, 0 real device, 1 emulator.
     */
    private static int m_isEmulator = -1;

    /**
     * Null until the first isNeonCPU call, which then caches its answer here.
     */
    private static Boolean hasNeonCpuFeature = null;

    /**
     * Null until setActualInfo stores a shallow copy of the caller's list; hasVideoDevices and
     * getCamerasInfo read it.
     */
    private static ArrayList<VideoDevice> videoDevices = null;
    private static VideoDevice currentVideoDevice = null;

    private enum DeviceType {
        PHONE,
        TABLET
    }

    public static String getDeviceModel() {
        return DEVICE_MODEL;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    private static class CpuFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            // Matches cpu followed by exactly one digit, so sibling entries such as cpufreq or
            // cpuidle are not counted.
            if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                return true;
            }
            return false;
        }
    }

    // this one for read cpu internal info file name /proc/cpuinfo
    // also this fileusually available for all linux os
    public static String readCPUinfo() {
        return readInfo("/proc/cpuinfo");
    }

    /**
     * Returns the first core's maximum frequency file as text ending in a newline, or an empty
     * string if the file is absent.
     */
    public static String readCPUFrequencyMax() {
        return readInfo("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
    }

    public static int getNumCores() {
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            // If listFiles returns null, as for a missing or unreadable directory, the length
            // access throws and the catch reports a single core.
            return files.length;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Reads the whole file, appending a newline after each line; a missing file gives an empty
     * string, and an IOException is logged and returns whatever was read before it.
     */
    private static String readInfo(String path) {
        StringBuffer sb = new StringBuffer();
        if (new File(path).exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(new File(path)));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line).append(GO_TO_NEXT_LINE);
                }
                if (br != null) br.close();
            } catch (IOException e) {
                AppLogger.printStackTraceI(e);
            }
        }

        return sb.toString();
    }

    public static boolean isPhilipsTv() {
        // Both comparisons ignore case, unlike the exact comparisons in the two model checks
        // below.
        return Build.MANUFACTURER.equalsIgnoreCase("Philips") && Build.MODEL.equalsIgnoreCase("TPM181HE");
    }


    public static boolean IsMinrrayUT30() {
        return Build.MANUFACTURER.equals("Minrray") && Build.MODEL.equals("UT30_31");
    }

    public static boolean IsMinrrayUT600() {
        // Matches either of two manufacturer and model pairs, each compared case-sensitively.
        return (Build.MANUFACTURER.equals("Minrray") && Build.MODEL.equals("UT600"))
                || (Build.MANUFACTURER.equals("rockchip") && Build.MODEL.equals("UT680"));
    }

    public static boolean isMinrray() {
        // A match also sends both broadcast requests whenever the serial is still empty and the
        // package helper reports the store app installed, so repeated calls keep broadcasting
        // until ownSN is filled.
        final boolean result = Build.MANUFACTURER.equals("Minrray");
        if (result) {
            if(ownSN.isEmpty() && PackageHelper.isAppStoreInstalled()) {
                requestOwnSN();
                requestNotification();
            }
        }
        return result;
    }

    public static boolean isWeDoHDX2() {
        return Build.MANUFACTURER.equalsIgnoreCase("WeDo") && Build.MODEL.equalsIgnoreCase("hdx2");
    }

    private static void requestOwnSN() {
        // Broadcast through the application context with the action repeated as the intent_action
        // extra; the method returns right after sending.
        final Intent i = new Intent();
        i.setAction("com.trueconf.appstore.action_sn_request"); // ACTION
        i.putExtra("intent_action", "com.trueconf.appstore.action_sn_request");
        VCEngine.appInfo().getAppCtx().sendBroadcast(i);
    }

    private static void requestNotification() {
        final Intent i = new Intent();
        i.setAction("com.trueconf.appstore.action_notification_request"); // ACTION
        i.putExtra("intent_action", "com.trueconf.appstore.action_notification_request");
        VCEngine.appInfo().getAppCtx().sendBroadcast(i);
    }

    /*
     * Check if we are running in an emulator
     * return: true if running on the emulator, false otherwise
     */
    public static boolean isEmulator() {
        // Scores emulator hints and caches the verdict, so only the first call inspects system
        // properties and Build fields.
        if (m_isEmulator < 0) {
            int ratingEmulator = 0;
            try {
                // Reads a hidden system property through reflection; any failure, including a null
                // result reaching length(), is swallowed and adds no points.
                Class<?> cSystemProperties = Class.forName("android.os.SystemProperties");
                Method mGet = cSystemProperties.getMethod("get", new Class[]{String.class});
                String strQemu = (String) mGet.invoke(cSystemProperties, new Object[]{"ro.kernel.qemu"});

                if (strQemu.length() > 0) {
                    // A non-empty kernel qemu property weighs two points; each later check adds
                    // one, for a maximum of nine.
                    ratingEmulator += 2;
                }
                AppLogger.i(TAG, "Qemu string " + strQemu + " rating " + ratingEmulator);
            } catch (Exception e) {
            }

            String strProduct = Build.PRODUCT;
            // Product must contain sdk and either equal sdk or join it with an underscore, or else
            // equal vbox86p.
            if ((strProduct.contains("sdk") && (strProduct.equals("sdk") || strProduct.contains("_sdk") || strProduct.contains("sdk_"))) ||  // standard emulator
                    strProduct.equals("vbox86p")) { 	// VirtualBox emulator
                ratingEmulator++;
            }

            if (Build.MANUFACTURER.equals("unknown") ||
                    Build.MANUFACTURER.equals("Genymotion"))
            { // Genymotion emulator
                ratingEmulator++;
            }

            if (Build.BRAND.equals("generic") ||
                    Build.BRAND.contains("generic_x86")) { // example:generic_x86_64
                ratingEmulator++;
            }

            // example: vbox86p
            if (Build.DEVICE.equals("generic") ||
                    Build.DEVICE.equals("generic_x86") ||
                    Build.DEVICE.equals("vbox86p")) {
                ratingEmulator++;
            }
            if (Build.MODEL.equals("sdk") ||
                    Build.MODEL.equals("google_sdk") ||
                    Build.MODEL.equals("Android SDK built for x86")
                    ) {
                ratingEmulator++;
            }
            // example: vbox86
            if (Build.HARDWARE.equals("goldfish") ||
                    Build.HARDWARE.equals("vbox86") ||
                    Build.HARDWARE.equals("ranchu")) { // ranchu - android x64 emulator
                ratingEmulator++;
            }

            if (Build.FINGERPRINT.contains("generic/sdk/generic") ||
                    Build.FINGERPRINT.contains("generic_x86/sdk_x86/generic_x86") ||
                    Build.FINGERPRINT.contains("generic/google_sdk/generic") ||
                    Build.FINGERPRINT.contains("generic/vbox86p/vbox86p"))
            {
                ratingEmulator++;
            }

            AppLogger.i(TAG, "Product " + Build.PRODUCT +
                    " Manufacturer " + Build.MANUFACTURER + " Brand " + Build.BRAND +
                    " Device " + Build.DEVICE + " Model " + Build.MODEL + " Hw " + Build.HARDWARE +
                    " Fingerprint " + Build.FINGERPRINT + " rating " + ratingEmulator);

            // Rating threshold
            final boolean resultEmulator = (ratingEmulator > 4);

            // More than four points are needed: the qemu property (2) plus hardware, model and
            // fingerprint matches (3) gives 5 and counts as an emulator, while without that
            // property five of the seven one-point checks must match.
            if (resultEmulator) {
                AppLogger.e(TAG, "Running on emulator");
                m_isEmulator = 1;
            } else {
                m_isEmulator = 0;
            }
        }

        return (m_isEmulator > 0);
    }

    /*
     * Check if CPU has NEON Instruction Supports
     *
     */
    public static String isNeonCPUStr() {
        return isNeonCPU() ? "neon" : "no neon";
    }

    public static boolean isNeonCPU() {
        if (hasNeonCpuFeature == null) {
            // Set to FALSE before scanning, so a missing file or read error is cached as no NEON
            // and the file is never read again.
            hasNeonCpuFeature = Boolean.FALSE;

            if (new File("/proc/cpuinfo").exists()) {
                try {
                    BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));

                    String aLine;
                    while ((aLine = br.readLine()) != null) {
                        if (aLine != null) {
                            // Stops at the first line that names Features and contains neon with a
                            // space on each side.
                            if (aLine.contains("Features") && aLine.contains(" neon ")) { //usual name for arm cpu
                                hasNeonCpuFeature = Boolean.TRUE;
                                break;
                            }
                        }
                    }
                    if (br != null) br.close();
                } catch (IOException e) {
                    AppLogger.printStackTraceI(e);
                }
            }
        }
        return hasNeonCpuFeature;
    }

    public static boolean isTabletDevice() {
        // Any device without a telephony feature counts as a tablet, using the cached
        // DeviceFeatures.
        return getDeviceFeatures().deviceType == DeviceType.TABLET;
    }

    public static String getAudioPropertiesAsString() {
        AudioConfig ac = AudioConfig.getInstance();
        int ec_mode = VCEngine.getManagers().getData().getPreferenceHolder().getEchoCancellationMode();
        // mode 2 prohibits acoustic echo cancellation
        boolean prohibit_aec = (ec_mode == 2);
        // Produces text such as aec1 lowl:0 pro:1, with each flag printed as 0 or 1.
        return "aec" + (prohibit_aec ? "0" : "1") +
                " lowl:" + (ac.getSystemLowLatency() ? "1" : "0") +
                " pro:" + (ac.getSystemProfessionalAudio() ? "1" : "0");
    }

    public static String getPhone() {
        final TelephonyManager tm = (TelephonyManager) VCEngine.appInfo().getAppCtx()
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Only GSM and CDMA phone types keep the number; other types, a null number and a
            // SecurityException all yield an empty string.
            String number = tm.getLine1Number();
            int phoneType = tm.getPhoneType();
            if (phoneType != TelephonyManager.PHONE_TYPE_GSM && phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
                number = "";
            }

            if (number == null) {
                number = "";
            }

            AppLogger.d(TAG, "number = " + number);

            return number;
        } catch (SecurityException e) {
            return "";
        }

    }

    /**
     * Returns the current device information
     */
    public static String getModeInfo(boolean addAudioCaptureProperties, final List<String> hwCapabilities) {
        // Expects hwCapabilities to hold at least three entries, since indices 0 to 2 are read
        // unconditionally; a fourth is appended only when present.
        StringBuilder sb = new StringBuilder();

        String buildTime = VCEngine.getManagers().getAppLogic().getJniManager().GetLibraryBuild();
        String libUsed = VCEngine.getManagers().getAppLogic().getJniManager().GetLibraryAbi();
        // First supported ABI, the device's preferred one, shown beside the ABI the native library
        // reports.
        String systemUsed = Build.SUPPORTED_ABIS[0];

        // Newlines in the build string become spaces so the whole report stays on one line.
        sb.append(AppName.formatVersion()).append(" ").append(libUsed).append(" (sys:").append(systemUsed).append("), ")
                .append(buildTime.replace("\n", " "))
                .append(", server: ").append(FSM.GetSID()).append(" (")
                .append(FSM.GetServerAddress()).append(":").append(FSM.GetServerPort())
                .append(" ").append(getKeepAlliveStatus()).append(")")
                .append(", ").append(hwCapabilities.get(0)).append(", video: (").append(hwCapabilities.get(1))
                .append(") ").append(hwCapabilities.get(2));
        if (hwCapabilities.size() > 3) {
            sb.append(", ").append(hwCapabilities.get(3));
        }

        int value_vp8;
        int value_h264;

        // Decoder and then encoder limits are queried per MIME type for VP8 and H.264 and printed
        // as vp8/h264 pairs.
        value_vp8 = VCEngine.getManagers().getAppLogic().getCodecManager().getMaxDecoderInstances("video/x-vnd.on2.vp8");
        value_h264 = VCEngine.getManagers().getAppLogic().getCodecManager().getMaxDecoderInstances("video/avc");
        sb.append(", max dec vp8/h264: " + value_vp8 + "/" + value_h264);

        value_vp8 = VCEngine.getManagers().getAppLogic().getCodecManager().getMaxEncoderInstances("video/x-vnd.on2.vp8");
        value_h264 = VCEngine.getManagers().getAppLogic().getCodecManager().getMaxEncoderInstances("video/avc");
        sb.append(", max enc vp8/h264: " + value_vp8 + "/" + value_h264);

         if(addAudioCaptureProperties)
             sb.append(" ").append(getAudioPropertiesAsString());

        sb.append(", device type: ").append(DeviceInfo.getDeviceFeatures().deviceType);
        sb.append(", connection type: ").append(VCEngine.getManagers().getAppLogic().
                getCheckNetworkHelper().
                getAvailableNetworkName());
        sb.append(", current camera: ");
        sb.append(getCamerasInfo(true));

        // This check can also send the serial and notification broadcasts while the serial is
        // still empty.
        if(isMinrray())
            sb.append(", SN:").append(ownSN).append("/").append(Build.SERIAL);

        return sb.toString();
    }

    private static String getDeviceInfo(final VideoDevice dev) {
        if (dev == null) return "None";
        return dev.toString();
    }

    public static boolean hasVideoDevices() {
        return videoDevices != null && videoDevices.size() > 0;
    }

    public static void setActualInfo(final ArrayList<VideoDevice> devices, final VideoDevice current) {
        // Stores a shallow clone, so later changes to the caller's list do not alter it, while the
        // device objects stay shared.
        videoDevices = (ArrayList<VideoDevice>) devices.clone();
        currentVideoDevice = current;
    }

    public static void setCurrentVideoDevice(final VideoDevice current) {
        currentVideoDevice = current;
    }

    public static String getCamerasInfo(final boolean isOnlyCurrent) {
        // With isOnlyCurrent set, only the current device is described, or None when none has been
        // set.
        if (isOnlyCurrent)
            return getDeviceInfo(currentVideoDevice);

        String camerasInfo = "";
        if (videoDevices != null) {
            for (VideoDevice d : videoDevices) {
                // Each device's text is followed by a blank line; a null or empty list leaves the
                // string empty, which returns None.
                camerasInfo += getDeviceInfo(d);
                camerasInfo += "\n";
                camerasInfo += "\n";
            }
        }

        if (camerasInfo.isEmpty())
            return "None";

        return camerasInfo;
    }

    private static String getKeepAlliveStatus() {
        IConnectionChangesHandler mConnectionStateHandler = VCEngine.getManagers().getAppLogic().getConnectionChangesHandler();
        // Gives ka+ or ka- from the connection handler's keep-alive state for the server part of
        // getModeInfo.
        if(mConnectionStateHandler.isKeepAlive())
            return "ka+";
        else
            return "ka-";
    }

    public static List<String> getHWCapabilities() {
        String str = VCEngine.getManagers().getAppLogic().getJniManager().GetHardwareCapabilities();
        // The pipe is quoted because split takes a regex in which it means alternation; split
        // already drops trailing empty strings, so the check below matters for an empty input,
        // which splits into one empty element and becomes an empty list.
        List<String> list = new ArrayList<>(Arrays.asList(str.split(java.util.regex.Pattern.quote("|"))));
        int len = list.size();
        if (len > 0 && list.get(len - 1).isEmpty())  // drop trailing empty entry
            list.remove(len - 1);
        return list;
    }

    public static String getAndroidId() {
        // Reads the ANDROID_ID setting through the application's content resolver.
        return Settings.Secure.getString(VCEngine.appInfo().getAppCtx().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getUname() {
        // Joins the JVM os.name, os.version and os.arch properties with the Android release,
        // separated by spaces.
        final StringBuffer sb = new StringBuffer();

        sb.append(System.getProperty("os.name")).append(" ");
        sb.append(System.getProperty("os.version")).append(" ");
        sb.append(System.getProperty("os.arch"));
        sb.append(" Android ");
        sb.append(android.os.Build.VERSION.RELEASE);
        return sb.toString();
    }

    public static String getAbi() {
        final StringBuffer sb = new StringBuffer();

        // Formats the primary and secondary ABI fields as abi:X abi-2:Y.
        sb.append("abi:").append(Build.CPU_ABI).append(" abi-2:").append(Build.CPU_ABI2);

        return sb.toString();
    }

    public static String getOpenGl() {
        final String retVal = "";

        // TODO To be implemented
        return retVal;
    }

    public static String getFullInfo() {
        // Each section is a label line followed by its value; the cpuinfo text already ends in a
        // newline, so an empty line follows it, and the final device name has no trailing newline.
        final StringBuilder sb = new StringBuilder();
        sb.append("sys_conf:");
        sb.append(GO_TO_NEXT_LINE);
        sb.append(getUname());
        sb.append(GO_TO_NEXT_LINE);
        sb.append("/proc/cpuinfo:");
        sb.append(GO_TO_NEXT_LINE);
        sb.append(readCPUinfo());
        sb.append(GO_TO_NEXT_LINE);

        sb.append("Architecture:");
        sb.append(GO_TO_NEXT_LINE);
        sb.append(getAbi());
        sb.append(GO_TO_NEXT_LINE);
        sb.append("Manufacturer:");
        sb.append(GO_TO_NEXT_LINE);
        sb.append(getDeviceManufacturer());
        sb.append(GO_TO_NEXT_LINE);
        sb.append("OEM name:");
        sb.append(GO_TO_NEXT_LINE);
        sb.append(DEVICE_MODEL);
        sb.append(GO_TO_NEXT_LINE);
        sb.append("Platform name:");
        sb.append(GO_TO_NEXT_LINE);
        sb.append(DEVICE_PLATFORM);
        sb.append(GO_TO_NEXT_LINE);
        sb.append("Device name:");
        sb.append(GO_TO_NEXT_LINE);
        sb.append(DEVICE);

        return sb.toString();
    }

    public static DeviceFeatures getDeviceFeatures() {
        return DeviceFeatures.getInstance();
    }

    /**
     * Read-only feature flags computed once, on the first getDeviceFeatures call, through a lazy
     * holder whose class initialisation the JVM runs once; the application context must be
     * available by then.
     */
    public static class DeviceFeatures {
        public final DeviceType deviceType;
        public final boolean hasTelephony;
        public final boolean hasTelephonyGSM;
        public final boolean hasTelephonyCDMA;
        public final boolean hasNeonCpu;
        public final boolean hasMicrophone;
        public final boolean hasBluetooth;
        public final boolean isEmulator;

        private DeviceFeatures() {
            final PackageManager packageManager = VCEngine.appInfo().getAppCtx().getPackageManager();
            hasTelephony = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
            hasTelephonyGSM = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM);
            hasTelephonyCDMA = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA);

            // Any of the three telephony features makes the device a phone; every other device
            // counts as a tablet.
            final boolean hasPhone = hasTelephony || hasTelephonyGSM || hasTelephonyCDMA;
            if (hasPhone) {
                deviceType = DeviceType.PHONE;
            } else {
                deviceType = DeviceType.TABLET;
            }

            // Reuses the static caches of isNeonCPU and isEmulator, so these values match what
            // those methods return.
            hasNeonCpu = DeviceInfo.isNeonCPU();
            hasMicrophone = packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
            hasBluetooth = packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);

            isEmulator = DeviceInfo.isEmulator();
        }

        private static DeviceFeatures getInstance() {
            return SingletonHolder.HOLDER_INSTANCE;
        }

        // lazy holder initialization
        private static class SingletonHolder {
            public static final DeviceFeatures HOLDER_INSTANCE = new DeviceFeatures();
        }
    }
}
