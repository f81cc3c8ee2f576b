package com.vc.data.enums;

import com.vc.jnilib.FSM;

/**
 * Defines subtype of Multystream conference.
 * CT_MULTYSTREAM conference can be created with or without subtypes, those subtypes defined
 * in the list not mention to usual definitions(some of them to be changed)
 * Those subtypes are defined not only in offers and responses but in server\server requests
 * forwarded to peers
 */
public enum GroupConferenceSubType {
    // undefined
    GCST_UNDEF(-1),
    // usual mode, all to all
    GCST_FULL(0),
    // type of conference
    // all participants including leader must retranslate their streams to the leader
    // always should be APM OFF
    GCST_ALL_TO_OWNER(1),
    // initial stage of conference, this state ot conference made after
    // leader received whe first service request or if after conference creation the owner
    // asks service conference in request
    // when this state is detected all participants must send server request and ask forwarded
    // service conference if server returns conference request must be accepted with subtype ROLE
    // after accepting one by one participants must retranslate the streams to leader
    GCST_PENDING_ALL_TO_OWNER(2),
    // subtype with roles of each participant
    // on the base of those roles responses to incoming o\a conference offers will be calculated
    // acccording to ther leader can be disconnected
    GCST_ROLE(3);
    // end of subtypes

    private int mValue;

    //===========================
    // public static
    //===========================

    /**
     * Gets type by its value.
     *
     * @param id value of the {@link GroupConferenceSubType} type to be returned
     * @return detected {@link GroupConferenceSubType} value, or GCST_UNDEF if none matches
     */
    public static GroupConferenceSubType getType(int id) {
        // Matches on the explicit value, not the ordinal; unmatched ids give GCST_UNDEF.
        for (GroupConferenceSubType t : GroupConferenceSubType.values()) {
            if (t.mValue == id) {
                return t;
            }
        }
        return GCST_UNDEF;
    }

    /**
     * Returns a sub type of current multistream conference.
     *
     * @return detected subtype of multistream conference
     */
    public static GroupConferenceSubType getCurrentType() {
        // Asked of FSM on every call; nothing is cached here.
        return FSM.GetConferenceSubType();
    }

    //=========================
    // constructors
    //=========================
    /**
     * Creates a type of conference in a way defined with its int value specified by parameter.
     *
     * @param value value that is used in jni methods to identify the conference type
     */
    GroupConferenceSubType(int value) {
        // Values run from -1 to 3, one less than each ordinal, so lookup must go through mValue
        // rather than indexing by ordinal.
        mValue = value;
    }
}
