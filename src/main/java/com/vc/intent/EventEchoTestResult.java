/*
 * Converts a raw echo test code into an error flag and an enum result.
 */
package com.vc.intent;

import com.vc.hwlib.audio.AudioDevicePair;

public class EventEchoTestResult {
    public AudioDevicePair AudioPair;
    public AudioDevicePair.EchoTestResult Result;
    public int Offset = 0;

    public boolean Error = false;

    public EventEchoTestResult(AudioDevicePair pair, int result, int offset) {
        AudioPair = pair;
        // Error is true for any negative code, such as -1. Result is still converted from that
        // same code.
        Error = result < 0;
        Result = AudioDevicePair.EchoTestResult.FromInt(result);
        Offset = offset;
    }
}
