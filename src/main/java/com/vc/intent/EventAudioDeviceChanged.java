/*
 * Wraps one audio device descriptor in a public field that can be reassigned.
 */
package com.vc.intent;

import com.vc.hwlib.audio.AudioDeviceDescriptor;

public class EventAudioDeviceChanged {
    public AudioDeviceDescriptor device;

    public EventAudioDeviceChanged(AudioDeviceDescriptor dev) {
        this.device = dev;
    }
}
