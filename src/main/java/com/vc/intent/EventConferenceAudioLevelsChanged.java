/*
 * Wraps the array of audio level entries it is given.
 */
package com.vc.intent;

import com.vc.jnilib.data.AudioLevelInfo;

public class EventConferenceAudioLevelsChanged {

    AudioLevelInfo[] levels;

    public EventConferenceAudioLevelsChanged(AudioLevelInfo[] levels) {
        // The array is kept as passed, not copied.
        this.levels = levels;

    }

    public AudioLevelInfo[] getLevels() {
        return levels;
    }
}
