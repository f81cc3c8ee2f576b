/*
 * Describes a button action in the conference UI as an int event type, optionally with the
 * triggering KeyEvent. Extra state flags can be attached through setters after construction. A
 * receiver reads getEventType, compares it with the ACTION_ constants, and then reads whichever
 * flag applies.
 */
package com.vc.intent;

import android.view.KeyEvent;

/**
 * Event about buttons click
 */

public class EventConferenceButtonClick {
    /**
     * The -1 default is always replaced, because both constructors assign eventType.
     */
    private int eventType = -1;
    /**
     * These flags are not set by any constructor. They read false unless the matching setter was
     * called first.
     */
    private boolean isMicEnabled;
    private boolean mSpeakerEnabled;
    private boolean mSelfviewVisible;
    /**
     * Assigned only by the two-argument constructor, so it stays null otherwise.
     */
    private KeyEvent keyEvent;

    /**
     * Event types are compared as plain ints. Values run 0 to 4 and 6 to 16, with none equal to 5,
     * so any new constant must not reuse an existing value.
     */
    public static final int ACTION_TYPE_MUTE_AUDIO_STREAM = 0;
    public static final int ACTION_TYPE_SWITCH_CAMERA_STATE = 1;
    public static final int ACTION_TYPE_ADD_PARTICIPANTS = 2;
    public static final int ACTION_TYPE_HANGUP_BTN_PRESSED = 3;
    public static final int ACTION_SHOW_REPLICA_SECOND_LEVEL_DIALOG = 4;
    public static final int ACTION_SHOW_CHANGE_LAYOUT_SECOND_LEVEL_DIALOG = 6;

    public static final int ACTION_GO_ON_PODIUM = 7;
    public static final int ACTION_LEAVE_PODIUM = 8;
    public static final int ACTION_SPEAKER_BTN_PRESSED = 9;
    public static final int ACTION_SWITCH_CAMERA_PRESSED = 10;
    public static final int ACTION_OPEN_SETTINGS = 11;
    public static final int ACTION_OPEN_CHAT = 12;
    public static final int ACTION_SHOW_ROLE_CONFERENCE_MENU = 13;
    public static final int ACTION_SPEAKER_BTN_LONG_PRESSED = 14;
    public static final int ACTION_SELFVIEW_BTN_PRESSED = 15;
    public static final int ACTION_SPEAKER_MUTE_PRESSED = 16;

    public EventConferenceButtonClick(int eventType) {
        this.eventType = eventType;
    }

    public EventConferenceButtonClick(int eventType, KeyEvent event) {
        this.eventType = eventType;
        keyEvent = event;
    }

    public int getEventType() {
        return eventType;
    }

    /**
     * Stores the microphone state that isMicEnabled returns.
     */
    public void setAudioStreamState(boolean isMicEnabled) {
        this.isMicEnabled = isMicEnabled;
    }

    public boolean isMicEnabled() {
        return isMicEnabled;
    }

    /**
     * Stores the state that isSpeakerEnabled returns.
     */
    public void setSpeakerState(boolean enabled) {
        mSpeakerEnabled = enabled;
    }

    public boolean isSpeakerEnabled() {
        return mSpeakerEnabled;
    }

    /**
     * Stores the state that isSelfviewVisible returns.
     */
    public void setSelfviewVisible(boolean visible) {
        mSelfviewVisible = visible;
    }

    public boolean isSelfviewVisible() {
        return mSelfviewVisible;
    }
}
