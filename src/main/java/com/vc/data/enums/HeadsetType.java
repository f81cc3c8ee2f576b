package com.vc.data.enums;

/**
 * What is plugged into the headset jack: nothing, a headset with a microphone, or headphones.
 */
public enum HeadsetType {
    NONE, HEADSET, HEADPHONES
}
