/*
 * Classifies audio device type codes, which are the AudioDeviceInfo TYPE_* values plus the custom
 * codes below, answering independent yes/no questions about each one. It also picks the
 * MediaRecorder audio source for a device, decides whether echo cancellation is needed, and maps
 * each type to a localized name through the engine's application context. DevicePairVariant
 * bundles an input type and an output type with a label resource, an AudioManager mode and stream
 * types. The pairs are cached in declaration order, so FromInt can turn an integer back into a
 * pair. Building the enum and calling TypeToString both read VCEngine.appInfo(), so the engine
 * must be able to supply a context before either is used.
 */
package com.vc.data;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaRecorder;

import com.vc.data.enums.AudioInDeviceType;
import com.vc.data.enums.AudioOutDeviceType;
import com.vc.model.VCEngine;
import com.vc.utils.ConfigurationHelper;
import com.vc.videochat.R;

/*
 * Helper class with constants and checks describing audio device types and their capabilities.
 * */
public class AudioDeviceConstants {
    // Not defined in the Android SDK
    public static final int TYPE_MIRACAST = 100;
    /**
     * Custom input code: isInput, isUsb, isWired and usableInPhone accept it, and getAudioSource
     * maps it to CAMCORDER.
     */
    public static final int TYPE_USB_CAM = 101;
    /**
     * No method in this class checks for this code, so every predicate returns its default for it
     * and TypeToString gives it the unknown label.
     */
    public static final int TYPE_NONEXISTENT = 200;


    /**
     * The predicates are independent and may overlap: BLUETOOTH_SCO and WIRED_HEADSET are both
     * input and output. BLUETOOTH_A2DP is output only, and TYPE_USB_CAM is input only. Any code
     * that is not listed returns false.
     */
    public static boolean isInput(int type) {
        switch (type) {
            case AudioDeviceInfo.TYPE_LINE_DIGITAL:
            case AudioDeviceInfo.TYPE_IP:
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
            case AudioDeviceInfo.TYPE_DOCK:
            case AudioDeviceInfo.TYPE_BUS:
            case AudioDeviceInfo.TYPE_TV_TUNER:
            case AudioDeviceInfo.TYPE_HDMI_ARC:
            case AudioDeviceInfo.TYPE_LINE_ANALOG:
            case AudioDeviceInfo.TYPE_TELEPHONY:
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
            case AudioDeviceInfo.TYPE_USB_DEVICE:
            case AudioDeviceInfo.TYPE_USB_ACCESSORY:
            case AudioDeviceInfo.TYPE_BUILTIN_MIC:
            case AudioDeviceInfo.TYPE_USB_HEADSET:
            case TYPE_USB_CAM:
                return true;
            case AudioDeviceInfo.TYPE_FM_TUNER:
                return false;
            default:
                return false;
        }
    }

    /**
     * Output-capable types. TYPE_MIRACAST is accepted here but not by isInput, and
     * BUILTIN_EARPIECE and BUILTIN_SPEAKER appear only on this side.
     */
    public static boolean isOutput(int type) {
        switch (type) {
            case AudioDeviceInfo.TYPE_AUX_LINE:
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
            case AudioDeviceInfo.TYPE_DOCK:
            case AudioDeviceInfo.TYPE_BUS:
            case AudioDeviceInfo.TYPE_HDMI:
            case AudioDeviceInfo.TYPE_LINE_ANALOG:
            case AudioDeviceInfo.TYPE_LINE_DIGITAL:
            case AudioDeviceInfo.TYPE_TELEPHONY:
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
            case AudioDeviceInfo.TYPE_USB_DEVICE:
            case AudioDeviceInfo.TYPE_USB_ACCESSORY:
            case AudioDeviceInfo.TYPE_USB_HEADSET:
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
            case AudioDeviceInfo.TYPE_IP:
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
            case TYPE_MIRACAST:
                return true;
            case AudioDeviceInfo.TYPE_FM:
                return false;
            default:
                return false;
        }
    }

    /**
     * Covers both Bluetooth profiles, SCO (two-way) and A2DP, so a true result does not mean the
     * device can capture audio.
     */
    public static boolean isBlueTooth(int dev_type) {
        switch (dev_type) {
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                return true;
            default:
                return false;
        }
    }

    /**
     * TYPE_USB_CAM counts as USB here, next to the three SDK USB types.
     */
    public static boolean isUsb(int dev_type) {
        switch (dev_type) {
            case AudioDeviceInfo.TYPE_USB_DEVICE:
            case AudioDeviceInfo.TYPE_USB_HEADSET:
            case TYPE_USB_CAM:
            case AudioDeviceInfo.TYPE_USB_ACCESSORY:
                return true;
            default:
                return false;
        }
    }


    /**
     * Counts HDMI, HDMI_ARC, DOCK and AUX_LINE as wired along with headsets and USB. Bluetooth and
     * built-in types return false.
     */
    public static boolean isWired(int dev_type) {
        switch (dev_type) {
            case AudioDeviceInfo.TYPE_USB_HEADSET:
            case AudioDeviceInfo.TYPE_HDMI_ARC:
            case AudioDeviceInfo.TYPE_HDMI:
            case AudioDeviceInfo.TYPE_LINE_DIGITAL:
            case AudioDeviceInfo.TYPE_LINE_ANALOG:
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
            case AudioDeviceInfo.TYPE_USB_DEVICE:
            case AudioDeviceInfo.TYPE_USB_ACCESSORY:
            case TYPE_USB_CAM:
            case AudioDeviceInfo.TYPE_AUX_LINE:
            case AudioDeviceInfo.TYPE_DOCK:
                return true;
            default:
                return false;
        }
    }

    /**
     * Built-in hardware plus the tuner and telephony paths. TYPE_FM (output) and TYPE_FM_TUNER
     * (input) are both included.
     */
    public static boolean isEmbedded(int dev_type) {
        switch (dev_type) {
            case AudioDeviceInfo.TYPE_TELEPHONY:
            case AudioDeviceInfo.TYPE_FM_TUNER:
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
            case AudioDeviceInfo.TYPE_BUILTIN_MIC:
            case AudioDeviceInfo.TYPE_FM:
            case AudioDeviceInfo.TYPE_TV_TUNER:
                return true;
            default:
                return false;
        }
    }

    /**
     * True only for the three two-way headset types. Wired headphones and A2DP are output-only, so
     * they return false.
     */
    public static boolean isHeadset(int dev_type) {
        switch (dev_type) {
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
            case AudioDeviceInfo.TYPE_USB_HEADSET:
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                return true;
            default:
                return false;
        }
    }

    /**
     * Example: BUILTIN_MIC gives MIC and TYPE_USB_CAM gives CAMCORDER. External and two-way inputs
     * such as WIRED_HEADSET give VOICE_COMMUNICATION. Output-only types like BUILTIN_SPEAKER and
     * any unknown code fall through to DEFAULT.
     */
    public static int getAudioSource(final int dev_type) {
        switch (dev_type) {
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
            case AudioDeviceInfo.TYPE_DOCK:
            case AudioDeviceInfo.TYPE_HDMI_ARC:
            case AudioDeviceInfo.TYPE_LINE_DIGITAL:
            case AudioDeviceInfo.TYPE_LINE_ANALOG:
            case AudioDeviceInfo.TYPE_USB_HEADSET:
            case AudioDeviceInfo.TYPE_USB_DEVICE:
            case AudioDeviceInfo.TYPE_USB_ACCESSORY:
            case AudioDeviceInfo.TYPE_FM_TUNER:
            case AudioDeviceInfo.TYPE_TV_TUNER:
            case AudioDeviceInfo.TYPE_TELEPHONY:
            case AudioDeviceInfo.TYPE_BUS:
            case AudioDeviceInfo.TYPE_IP:
                return MediaRecorder.AudioSource.VOICE_COMMUNICATION;
            case TYPE_USB_CAM:
                return MediaRecorder.AudioSource.CAMCORDER;
            case AudioDeviceInfo.TYPE_BUILTIN_MIC:
                return MediaRecorder.AudioSource.MIC;
            default:
                return MediaRecorder.AudioSource.DEFAULT;
        }
    }

    /**
     * Defaults to true, so every unlisted type needs echo cancellation, including BUILTIN_MIC,
     * WIRED_HEADSET and unknown codes. Only the listed bus, tuner, IP, telephony and Miracast
     * types skip it.
     */
    public static boolean isEchoCancelRequiredOnInput(int dev_type) {
        switch (dev_type) {
            case AudioDeviceInfo.TYPE_BUS:
            case AudioDeviceInfo.TYPE_FM_TUNER:
            case AudioDeviceInfo.TYPE_TV_TUNER:
            case AudioDeviceInfo.TYPE_IP:
            case AudioDeviceInfo.TYPE_TELEPHONY:

            case TYPE_MIRACAST:
                return false;
            default:
                return true;
        }
    }

    /**
     * Defaults to true, so BUILTIN_SPEAKER, BLUETOOTH types and unknown codes need echo
     * cancellation on output. Earpiece, headset, headphone and line outputs are exempt.
     */
    public static boolean isEchoCancelRequiredOnOutput(int dev_type) {
        switch (dev_type) {
            case AudioDeviceInfo.TYPE_BUS:
            case AudioDeviceInfo.TYPE_FM:
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
            case AudioDeviceInfo.TYPE_IP:
            case AudioDeviceInfo.TYPE_TELEPHONY:
            case AudioDeviceInfo.TYPE_USB_HEADSET:
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
            case AudioDeviceInfo.TYPE_LINE_ANALOG:
            case AudioDeviceInfo.TYPE_LINE_DIGITAL:
            case AudioDeviceInfo.TYPE_AUX_LINE:

            case TYPE_MIRACAST:
                return false;
            default:
                return true;
        }
    }

    /**
     * Returns 0 whatever the device type.
     */
    public static int getInternalDelay(int dev_type) {
        return 0;
    }

    /**
     * Dock, bus, IP, telephony, the FM and TV tuners and Miracast are among the types that return
     * false here. TYPE_USB_CAM returns true.
     */
    public static boolean usableInPhone(int dev_type) {
        switch (dev_type) {
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
            case AudioDeviceInfo.TYPE_BUILTIN_MIC:
            case AudioDeviceInfo.TYPE_AUX_LINE:
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
            case AudioDeviceInfo.TYPE_LINE_DIGITAL:
            case AudioDeviceInfo.TYPE_LINE_ANALOG:
            case AudioDeviceInfo.TYPE_HDMI:
            case AudioDeviceInfo.TYPE_HDMI_ARC:
            case AudioDeviceInfo.TYPE_USB_HEADSET:
            case AudioDeviceInfo.TYPE_USB_DEVICE:
            case AudioDeviceInfo.TYPE_USB_ACCESSORY:
            case TYPE_USB_CAM:
                return true;
            default:
                return false;
        }
    }

    /**
     * Each constant is one input device paired with one output device. Its ordinal is the integer
     * that FromInt accepts, so inserting or reordering constants changes which pair a stored
     * integer maps to.
     */
    public enum DevicePairVariant {
        /**
         * Six-argument form: the label resource, then the AudioManager mode, then the output
         * stream and then the input stream.
         */
        BUILTIN_MIC_AND_LOUD_SPEAKER(AudioDeviceInfo.TYPE_BUILTIN_MIC, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, R.string.loud_speaker, AudioManager.MODE_IN_COMMUNICATION, AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_VOICE_CALL),
        BUILTIN_MIC_AND_QUIET_SPEAKER(AudioDeviceInfo.TYPE_BUILTIN_MIC, AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, R.string.ear_speaker, AudioManager.MODE_IN_COMMUNICATION, AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_VOICE_CALL),

        /**
         * A single SCO device handles both directions. It has no label and uses
         * USE_DEFAULT_STREAM_TYPE for both streams.
         */
        BT_MIC_AND_SPEAKER(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, AudioDeviceInfo.TYPE_BLUETOOTH_SCO, 0, AudioManager.MODE_IN_COMMUNICATION, AudioManager.USE_DEFAULT_STREAM_TYPE, AudioManager.USE_DEFAULT_STREAM_TYPE),
        /**
         * The streams differ here: output plays on STREAM_MUSIC while input uses
         * STREAM_VOICE_CALL.
         */
        BUILTIN_MIC_AND_BT_A2DP_SPEAKER(AudioDeviceInfo.TYPE_BUILTIN_MIC, AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, 0, AudioManager.MODE_IN_COMMUNICATION, AudioManager.STREAM_MUSIC, AudioManager.STREAM_VOICE_CALL),

        HEADSET_MIC_AND_SPEAKER(AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADSET, R.string.headset_mic, AudioManager.MODE_IN_COMMUNICATION, AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_VOICE_CALL),
        USB_MIC_AND_SPEAKER(AudioDeviceInfo.TYPE_USB_DEVICE, AudioDeviceInfo.TYPE_USB_DEVICE, R.string.headset_mic, AudioManager.MODE_IN_COMMUNICATION, AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_VOICE_CALL),
        USB_HEADSET(AudioDeviceInfo.TYPE_USB_HEADSET, AudioDeviceInfo.TYPE_USB_HEADSET, R.string.headset_mic, AudioManager.MODE_IN_COMMUNICATION, AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_VOICE_CALL),
        DOCK_AND_USB_SPEAKER(AudioDeviceInfo.TYPE_DOCK, AudioDeviceInfo.TYPE_USB_HEADSET, 0, AudioManager.MODE_IN_COMMUNICATION, AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_VOICE_CALL),
        DOCK_AND_DOCK(AudioDeviceInfo.TYPE_DOCK, AudioDeviceInfo.TYPE_DOCK, 0, AudioManager.MODE_IN_COMMUNICATION, AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_VOICE_CALL),

        /**
         * Two-argument form: no label, MODE_NORMAL and STREAM_MUSIC in both directions.
         */
        DOCK_AND_HDMI(AudioDeviceInfo.TYPE_DOCK, AudioDeviceInfo.TYPE_HDMI),

        BUILTIN_MIC_AND_HEADSET_SPEAKER(AudioDeviceInfo.TYPE_BUILTIN_MIC, AudioDeviceInfo.TYPE_WIRED_HEADSET),
        /**
         * Three-argument form: it keeps MODE_NORMAL and STREAM_MUSIC but sets a label.
         */
        BUILTIN_MIC_AND_USB_SPEAKER(AudioDeviceInfo.TYPE_BUILTIN_MIC, AudioDeviceInfo.TYPE_USB_HEADSET, R.string.headset),
        DOCK_AND_BT_SPEAKER(AudioDeviceInfo.TYPE_DOCK, AudioDeviceInfo.TYPE_BLUETOOTH_A2DP),
        DOCK_AND_HDMI_ARC(AudioDeviceInfo.TYPE_DOCK, AudioDeviceInfo.TYPE_HDMI_ARC),
        USB_MIC_AND_HEADSET_SPEAKER(AudioDeviceInfo.TYPE_USB_DEVICE, AudioDeviceInfo.TYPE_USB_HEADSET),
        USB_MIC_AND_LOUD_SPEAKER(AudioDeviceInfo.TYPE_USB_DEVICE, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER),
        USB_MIC_AND_QUIET_SPEAKER(AudioDeviceInfo.TYPE_USB_DEVICE, AudioDeviceInfo.TYPE_BUILTIN_EARPIECE),
        USB_MIC_AND_HDMI(AudioDeviceInfo.TYPE_USB_DEVICE, AudioDeviceInfo.TYPE_HDMI),

        /**
         * Index 18, the last of 19 constants. Both types are 0, which no case in TypeToString
         * matches, so toString shows the unknown label.
         */
        UNKNOWN(0, 0);
        public final int TYPE_OUTPUT_DEVICE;
        public final int TYPE_INPUT_DEVICE;
        public final AudioInDeviceType INPUT_DEVICE;
        public final AudioOutDeviceType OUTPUT_DEVICE;
        /**
         * Left non-final because CorrectDescription may replace the label after it is assigned.
         */
        public int description;
        // Audio streams for output and input.
        public final int outputStream, inputStream;
        // AudioManager mode.
        public final int mode;
        /**
         * Enum static fields are initialized after all constants, so values() already holds every
         * constant in ordinal order.
         */
        private final static DevicePairVariant[] cache = values();

        /**
         * Description stays 0, so CorrectDescription is not needed.
         */
        DevicePairVariant(int type_input, int type_output) {
            this.description = 0;
            this.mode = AudioManager.MODE_NORMAL;
            this.inputStream = this.outputStream = AudioManager.STREAM_MUSIC;
            this.TYPE_INPUT_DEVICE = type_input;
            this.TYPE_OUTPUT_DEVICE = type_output;
            this.INPUT_DEVICE = AudioInDeviceType.find(type_input);
            this.OUTPUT_DEVICE = AudioOutDeviceType.find(type_output);
        }

        /**
         * CorrectDescription runs last, after the label is assigned.
         */
        DevicePairVariant(int type_input, int type_output, int description) {
            this.description = description;
            this.mode = AudioManager.MODE_NORMAL;
            this.inputStream = this.outputStream = AudioManager.STREAM_MUSIC;
            this.TYPE_INPUT_DEVICE = type_input;
            this.TYPE_OUTPUT_DEVICE = type_output;
            this.INPUT_DEVICE = AudioInDeviceType.find(type_input);
            this.OUTPUT_DEVICE = AudioOutDeviceType.find(type_output);
            CorrectDescription();
        }

        /**
         * outgoingStream becomes outputStream and incomingStream becomes inputStream.
         */
        DevicePairVariant(int type_input, int type_output, int description, int mode, int outgoingStream, int incomingStream) {
            this.description = description;
            this.mode = mode;
            this.outputStream = outgoingStream;
            this.inputStream = incomingStream;
            this.TYPE_INPUT_DEVICE = type_input;
            this.TYPE_OUTPUT_DEVICE = type_output;
            this.INPUT_DEVICE = AudioInDeviceType.find(type_input);
            this.OUTPUT_DEVICE = AudioOutDeviceType.find(type_output);
            CorrectDescription();
        }


        /**
         * This runs while the enum class is being initialized. For BUILTIN_MIC_AND_LOUD_SPEAKER it
         * reads the app context to check Android TV mode and, if that mode is on, replaces the
         * label with inout_tv.
         */
        private void CorrectDescription() {
            if (description == R.string.loud_speaker) {
                if (ConfigurationHelper.isAndroidTvMode(VCEngine.appInfo().getAppCtx())) {
                    description = R.string.inout_tv;
                }
            }
        }

        /**
         * These checks look only at the output side of the pair.
         */
        public boolean HasLoudSpeaker() {
            return TYPE_OUTPUT_DEVICE == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER;
        }

        public boolean HasEarSpeaker() {
            return TYPE_OUTPUT_DEVICE == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE;
        }

        /**
         * True for the six-argument constants that pass MODE_IN_COMMUNICATION. The two- and
         * three-argument forms always use MODE_NORMAL, so they return false.
         */
        public boolean ModeInCommunication() {
            return mode == AudioManager.MODE_IN_COMMUNICATION;
        }

        @Override
        public String toString() {
            // A pair that uses one device for both directions gets a single name, for example
            // BT_MIC_AND_SPEAKER. Other pairs are shown as "input/output".
            if (TYPE_INPUT_DEVICE == TYPE_OUTPUT_DEVICE) {
                return AudioDeviceConstants.TypeToString(TYPE_INPUT_DEVICE);
            }
            return AudioDeviceConstants.TypeToString(TYPE_INPUT_DEVICE) +
                    "/" +
                    AudioDeviceConstants.TypeToString(TYPE_OUTPUT_DEVICE);
        }

        /**
         * Example: 3 gives BUILTIN_MIC_AND_BT_A2DP_SPEAKER and 18 gives UNKNOWN. Values of -1 or
         * 19 and above are out of range and return BUILTIN_MIC_AND_LOUD_SPEAKER, not UNKNOWN.
         */
        public static DevicePairVariant FromInt(int pairType) {
            if (pairType >= 0 && pairType < cache.length) {
                return cache[pairType];
            } else {
                return AudioDeviceConstants.DevicePairVariant.BUILTIN_MIC_AND_LOUD_SPEAKER;
            }
        }
    }

    /**
     * Starts from the unknown label, so any code without a case, such as TYPE_NONEXISTENT or 0,
     * keeps it.
     */
    public static String TypeToString(int type) {
        int str = R.string.type_unknown;
        switch (type) {
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                str = R.string.type_earphone_speaker;
                break;
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                str = R.string.type_builtin_speaker;
                break;
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                str = R.string.type_wired_headset;
                break;
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                str = R.string.type_wired_headphones;
                break;
            case AudioDeviceInfo.TYPE_LINE_ANALOG:
                str = R.string.type_line_analog;
                break;
            case AudioDeviceInfo.TYPE_LINE_DIGITAL:
                str = R.string.type_line_digital;
                break;
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                str = R.string.type_bt_headset;
                break;
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                str = R.string.type_bt_a2dp;
                break;
            case AudioDeviceInfo.TYPE_HDMI:
                str = R.string.type_hdmi;
                break;
            case AudioDeviceInfo.TYPE_HDMI_ARC:
                str = R.string.type_hdmi_arc;
                break;
            case AudioDeviceInfo.TYPE_USB_DEVICE:
                str = R.string.type_usb_device;
                break;
            case AudioDeviceInfo.TYPE_USB_ACCESSORY:
                str = R.string.type_usb_accessory;
                break;
            case AudioDeviceInfo.TYPE_DOCK:
                str = R.string.type_dock;
                break;
            case AudioDeviceInfo.TYPE_FM:
                str = R.string.type_fm;
                break;
            case AudioDeviceInfo.TYPE_BUILTIN_MIC:
                str = R.string.type_builtin_mic;
                break;
            case AudioDeviceInfo.TYPE_FM_TUNER:
                str = R.string.type_fm_tuner;
                break;
            case AudioDeviceInfo.TYPE_TV_TUNER:
                str = R.string.type_tv_tuner;
                break;
            case AudioDeviceInfo.TYPE_TELEPHONY:
                str = R.string.type_telephony;
                break;
            case AudioDeviceInfo.TYPE_AUX_LINE:
                str = R.string.type_aux_line;
                break;
            case AudioDeviceInfo.TYPE_IP:
                str = R.string.type_ip;
                break;
            case AudioDeviceInfo.TYPE_BUS:
                str = R.string.type_external_bus;
                break;
            case AudioDeviceInfo.TYPE_USB_HEADSET:
                str = R.string.type_usb_headset;
                break;
            case TYPE_MIRACAST:
                str = R.string.type_miracast;
                break;
            case TYPE_USB_CAM:
                str = R.string.type_usb_camera;
                break;
        }
        // Resolves the resource through the engine's application context, so the text follows the
        // app locale.
        return VCEngine.appInfo().getAppCtx().getString(str);
    }
}
