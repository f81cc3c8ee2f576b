/*
 * Holds the full, added and removed device-pair lists by reference; the constructor takes them in
 * the order full, added, removed.
 */
package com.vc.intent;

import com.vc.hwlib.audio.AudioDevicePair;

import java.util.List;

public class EventAudioDeviceListChanged {
    public List<AudioDevicePair> added, removed, fullList;

    public EventAudioDeviceListChanged(List<AudioDevicePair> full, List<AudioDevicePair> add, List<AudioDevicePair> removed) {
        fullList = full;
        added = add;
        this.removed = removed;
    }
}
