/*
 * Holds one peer's audio level, pairing a peer id with an integer level that defaults to zero.
 */
package com.vc.jnilib.data;

public class AudioLevelInfo {
    public static final int IN_VOICE_LEVEL = 300;
    public String PeerId;
    public int Level = 0;
    AudioLevelInfo(String id, int level) {
        PeerId = id;
        Level = level;
    }
}
