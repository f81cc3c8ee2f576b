/*
 * Describes a media device's type, id, name, volume and mute state, along with enums that decode
 * what changed and why. Each FromInt maps a native integer to a constant by position and falls
 * back to the first constant when the integer is out of range.
 */
package com.vc.jnilib.data;

public class DeviceConfig
{
    public enum DeviceChangeType {
        NONE, VOLUME, MUTE;

        private static DeviceChangeType[] cache = values();
        /**
         * Decodes by position: for example, 1 gives VOLUME, while 5 or -1 give NONE.
         */
        public static DeviceChangeType FromInt(int i) {
            return ((i >= 0) && (i < cache.length)) ? cache[i] : NONE;
        }
    }

    public enum DeviceChangingCause {
        UNKNOWN, START, USER, AUTO, MODERATOR, SERVER;

        private static DeviceChangingCause[] cache = values();
        /**
         * Values 0 to 5 map in declaration order; anything else gives UNKNOWN.
         */
        public static DeviceChangingCause FromInt(int i) {
            return ((i >= 0) && (i < cache.length)) ? cache[i] : UNKNOWN;
        }
    }

    public static final int UNKNOWN = -1;
    DeviceConfig()
    {
        type = UNKNOWN;
    }

    DeviceConfig(int _type, String _id, String _name, int _volume, boolean _mute)
    {
        type = _type;
        id = _id;
        name = _name;
        volume = _volume;
        mute = _mute;
    }

    public static final int MICROPHONE = 0;
    public static final int SPEAKER = 1;
    public static final int CAMERA = 2;
    public static final int DESKTOP = 3;

    /**
     * Holds MICROPHONE, SPEAKER, CAMERA or DESKTOP, or UNKNOWN when no device is set.
     */
    public int type = UNKNOWN;
    public String id;
    public String name;
    public int volume = 0;
    public boolean mute = false;
}
