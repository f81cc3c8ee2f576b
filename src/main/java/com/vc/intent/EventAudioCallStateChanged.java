/*
 * Carries audio-call, video-enabled and ignore-video flags plus a device-change cause, all in
 * public mutable fields. The three-argument constructor leaves ignoreVideoEnable false, and both
 * constructors overwrite the UNKNOWN cause default, so passing null stores null.
 */
package com.vc.intent;

import com.vc.jnilib.data.DeviceConfig.DeviceChangingCause;

public class EventAudioCallStateChanged {
    public boolean isAudioCall = false;
    public boolean videoEnable;
    public boolean ignoreVideoEnable = false;
    public DeviceChangingCause cause = DeviceChangingCause.UNKNOWN;

    public EventAudioCallStateChanged(boolean is_AudioCall, boolean videoEnable, DeviceChangingCause cause) {
        this.videoEnable = videoEnable;
        this.isAudioCall = is_AudioCall;
        this.cause = cause;
    }

    public EventAudioCallStateChanged(boolean ignoreVideoEnable, boolean is_AudioCall, boolean videoEnable, DeviceChangingCause cause) {
        this.ignoreVideoEnable = ignoreVideoEnable;
        this.videoEnable = videoEnable;
        this.isAudioCall = is_AudioCall;
        this.cause = cause;
    }

}
