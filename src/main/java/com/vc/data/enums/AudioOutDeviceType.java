package com.vc.data.enums;

import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Output audio device kinds with int codes; constants that override getInputDevice pair with a
 * matching input kind.
 */
public enum AudioOutDeviceType {

    QUIET_SPEAKER(1),
    SPEAKERPHONE(2),
    BLUETOOTH_HEADPHONES(8),
    BLUETOOTH_HEADSET(7) {
        @Override
        public AudioInDeviceType getInputDevice() {
            return AudioInDeviceType.BLUETOOTH_HEADSET;
        }
    },
    WIRED_HEADPHONES(4),
    WIRED_HEADSET(3) {
        @Override
        public AudioInDeviceType getInputDevice() {
            return AudioInDeviceType.WIRED_HEADSET;
        }
    },
    MIRACAST(100),
    TYPE_USB_ACCESSORY(12),
    TYPE_USB_DEVICE(11),
    TYPE_TELEPHONY(18),
    TYPE_AUX_LINE(19),
    TYPE_HDMI(9) {
        @Override
        public AudioInDeviceType getInputDevice() {
            return AudioInDeviceType.TYPE_HDMI_ARC;
        }
    },
    TYPE_IP(20),
    TYPE_FM(14),
    TYPE_BUS(21),
    TYPE_DOCK(13),
    TYPE_LINE_DIGITAL(6),
    TYPE_LINE_ANALOG(5),
    USB_CAM(101),
    TYPE_USB_HEADSET(22) {
        @Override
        public AudioInDeviceType getInputDevice() {
            return AudioInDeviceType.TYPE_USB_HEADSET;
        }
    },
    TYPE_UNKNOWN(0),
    NONEXISTENT(200);

    private int value;

    //=====================================
    // inner
    //=====================================
    private static class Holder {
        /**
         * Nested holder so the enum constructors can fill it while the constants are built.
         */
        static Map<Integer, AudioOutDeviceType> valueMap = new HashMap<>();
    }

    //=====================================
    // methods
    //=====================================

    AudioOutDeviceType(int value) {
        this.value = value;
        // Codes must stay unique, since a repeated code replaces the earlier constant in the map.
        AudioOutDeviceType.Holder.valueMap.put(value, this);
    }

    /**
     * Gets drawables supported by AudioOutDeviceType enumerator.
     *
     * @param pressed not used
     * @return result set of supported drawables
     */
    public static Set<Integer> getIconSet(boolean pressed) {
        // Devices sharing an icon collapse to one entry; the pressed flag has no effect.
        Set<Integer> set = new HashSet<>();
        for (AudioOutDeviceType type : AudioOutDeviceType.values()) {
            set.add(type.getIcon());
        }
        return set;
    }

    /**
     * Gets drawables supported by AudioOutDeviceType enumerator, in the order of the enumerator values.
     *
     * @param pressed not used
     * @return result array of supported drawables
     */
    public static int[] getIconArr(boolean pressed) {
        AudioOutDeviceType[] values = AudioOutDeviceType.values();
        // Index i holds the icon of the constant with ordinal i; the pressed flag has no effect.
        int[] arr = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            arr[i] = values[i].getIcon();
        }
        return arr;
    }

    /**
     * Gets the AudioOutDeviceType based on the provided device type id.
     *
     * @param id provided device type id
     * @return one of AudioOutDeviceType values
     */
    public static AudioOutDeviceType getType(int id) {
        // Negative ids give TYPE_UNKNOWN without logging; other unmapped ids go through find,
        // which logs and gives NONEXISTENT.
        if (id < 0) {
            return TYPE_UNKNOWN;
        }
        return AudioOutDeviceType.find(id);
    }

    /**
     * Resolves value typed AudioOutDeviceType value to AudioOutDeviceType object
     *
     * @param val value of the {@link com.vc.data.enums.AudioOutDeviceType} to be found
     * @return resolved instance or NONEXISTENT if the type is not found
     */
    public static AudioOutDeviceType find(int val) {
        AudioOutDeviceType t = Holder.valueMap.get(val);

        if (t == null) {
            AppLogger.e("AudioOutDevice", "Unsupported type " + val);
            t = NONEXISTENT;
        }

        return t;
    }

    public int toInt() {
        return value;
    }

    public int getIcon() {
        // Needs the engine's app info and GUI helper to be available, including when called from
        // getIconSet or getIconArr.
        return VCEngine.appInfo().getGuiHelper().getAudioOutDeviceIcon(this);
    }

    /**
     * Gets the device icon resource with arrow.
     *
     * @return resource id of pressed icon
     */
    public int getIconWithArrow() {
        // Constants not listed, such as MIRACAST, TYPE_HDMI or WIRED_HEADPHONES, keep the speaker
        // arrow icon.
        int drawableId = R.drawable.ic_dyn_arrow;
        switch (this) {
            case BLUETOOTH_HEADSET:
            case BLUETOOTH_HEADPHONES:
                drawableId = R.drawable.ic_bluetooth_audio_arrow;
                break;
            case QUIET_SPEAKER:
                drawableId = R.drawable.ic_phone_in_talk_arrow;
                break;
            case SPEAKERPHONE:
                drawableId = R.drawable.ic_dyn_arrow;
                break;
            case TYPE_USB_HEADSET:
            case TYPE_USB_DEVICE:
            case WIRED_HEADSET:
                drawableId = R.drawable.ic_headset_mic_arrow;
                break;
        }
        return drawableId;
    }

    /**
     * Gets the device icon resource in the off state.
     *
     * @return resource id of the off icon
     */
    public int getIconMute() {
        // Constants not listed keep the speaker off icon, the same one SPEAKERPHONE gets.
        int drawableId = R.drawable.ic_dyn_arrow_off;
        switch (this) {
            case BLUETOOTH_HEADSET:
            case BLUETOOTH_HEADPHONES:
                drawableId = R.drawable.ic_bluetooth_audio_arrow_off;
                break;
            case QUIET_SPEAKER: // earspeaker
                drawableId = R.drawable.ic_phone_in_talk_arrow_off;
                break;
            case SPEAKERPHONE:
                drawableId = R.drawable.ic_dyn_arrow_off;
                break;
            case TYPE_USB_HEADSET:
            case TYPE_USB_DEVICE:
            case WIRED_HEADSET:
                drawableId = R.drawable.ic_headset_mic_arrow_off;
                break;
        }
        return drawableId;
    }

    public String getString() {
        // Constants not listed are labelled as the loud speaker.
        String id = VCEngine.appInfo().getAppCtx().getString(R.string.loud_speaker);
        switch (this) {
            case BLUETOOTH_HEADSET:
                id = VCEngine.appInfo().getAppCtx().getString(R.string.headset);
                break;
            case BLUETOOTH_HEADPHONES:
            case WIRED_HEADPHONES:
                // The two headphone types return the raw constant name, not a localized string.
                id = this.name();
                break;
            case QUIET_SPEAKER:
                id = VCEngine.appInfo().getAppCtx().getString(R.string.ear_speaker);
                break;
            case SPEAKERPHONE:
                id = VCEngine.appInfo().getAppCtx().getString(R.string.loud_speaker);
                break;
            case WIRED_HEADSET:
                id = VCEngine.appInfo().getAppCtx().getString(R.string.headset_mic);
                break;
        }
        return id;
    }

    /**
     * Default for constants without a paired input device.
     */
    public AudioInDeviceType getInputDevice() {
        return AudioInDeviceType.NONEXISTENT;
    }
}
