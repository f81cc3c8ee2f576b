package com.vc.data.enums;

/**
 * How the user enters a conference: by its id, or as the one who creates it.
 */
public enum ConferenceEntranceType {
    BY_CONFERENCE_ID, AS_CREATOR
}
