/*
 * Records one peer's media state as flags: whether it can send and receive audio and video,
 * whether each is paused or absent, and whether filtering applies. The Has/HasNo methods combine
 * these flags into a single yes or no answer for audio and for video.
 */
package com.vc.jnilib.data;

public class DeviceStatus {
    public boolean CanSndVideo;
    public boolean CanSndAudio;
    public boolean CanRcvVideo;
    public boolean CanRcvAudio;

    public boolean AudioPaused;
    public boolean AudioNone;

    public boolean VideoPaused;
    public boolean VideoNone;

    public boolean FilterAudio;
    public boolean FilterVideo;

    /**
     * PeerId is left null here, and every flag is false.
     */
    public DeviceStatus() {
        CanSndVideo = false; CanSndAudio = false;
        CanRcvVideo = false; CanRcvAudio = false;
        AudioPaused = false;
        AudioNone = false;
        VideoPaused = false;
        VideoNone = false;
        FilterAudio = false;
        FilterVideo = false;
    };
    public DeviceStatus(String id, boolean canSndVideo, boolean canSndAudio, boolean canRcvVideo, boolean canRcvAudio, boolean audioPaused, boolean audioNone, boolean videoPaused, boolean videoNone, boolean filterAudio, boolean filterVideo) {
        PeerId = id;
        CanSndVideo = canSndVideo;
        CanSndAudio = canSndAudio;
        CanRcvVideo = canRcvVideo;
        CanRcvAudio = canRcvAudio;
        AudioPaused = audioPaused;
        AudioNone = audioNone;
        VideoPaused = videoPaused;
        VideoNone = videoNone;
        FilterAudio = filterAudio;
        FilterVideo = filterVideo;
    }
    public boolean HasVideo() {
        return !HasNoVideo();
    }
    /**
     * Video is missing when sending is impossible, paused or marked none. For example, CanSndVideo
     * true with VideoPaused true still gives true.
     */
    public boolean HasNoVideo() {
        return !CanSndVideo || VideoPaused || VideoNone;
    }
    public boolean HasAudio() {
        return !HasNoAudio();
    }
    /**
     * Unlike video, a pause does not count here: CanSndAudio true with AudioPaused true and
     * AudioNone false gives false, so HasAudio reports true.
     */
    public boolean HasNoAudio() {
        return !CanSndAudio || AudioNone;
    }

    /**
     * Lists the peer id and every send, receive, paused and none flag; the two filter flags are
     * not printed.
     */
    @Override
    public String toString() {
        return  "PeerId: " + PeerId +
                ", can send video: " + (CanSndVideo ? "true" : "false") +
                ", can send audio: " + (CanSndAudio ? "true" : "false") +
                ", can receive video: " + (CanRcvVideo ? "true" : "false") +
                ", can receive audio: " + (CanRcvAudio ? "true" : "false") +
                ", audio paused: " + (AudioPaused ? "true" : "false") +
                ", audio none: " + (AudioNone ? "true" : "false") +
                ", video paused: " + (VideoPaused ? "true" : "false") +
                ", video none: " + (VideoNone ? "true" : "false");
    }

    public String PeerId;
}
