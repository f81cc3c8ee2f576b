/*
 * Immutable description of a conference type and its peer limits, with the display string
 * "publicxpeers" computed once at construction.
 */
package com.vc.data;

import com.vc.data.enums.ConferenceType;

public final class ConferenceProperties {
    public final ConferenceType type;
    public final int maxPeerCount;
    public final int maxRolePublic;
    public final String peerLimitsStr;

    public ConferenceProperties(final ConferenceType type, final int maxPeerCount, final int maxRolePublic) {
        this.type = type;
        this.maxPeerCount = maxPeerCount;
        this.maxRolePublic = maxRolePublic;
        peerLimitsStr = this.getPeerLimitStr();
    }

    /**
     * Example: a limit of 5 gives maxRolePublic 1 and "1x5". A limit of 0 gives "0x0", and
     * noPeerAllowed becomes true. A negative limit gives maxRolePublic 0 but still fails
     * noPeerAllowed, because maxPeerCount is not 0.
     */
    public ConferenceProperties(final ConferenceType type, final int limit) {
        this.type = type;
        this.maxPeerCount = limit;
        this.maxRolePublic = limit > 0 ? 1 : 0;
        peerLimitsStr = this.getPeerLimitStr();
    }

    /**
     * Must run after both counts are assigned. It is called last in each constructor.
     */
    private String getPeerLimitStr() {
        return this.maxRolePublic + "x" + this.maxPeerCount;
    }

    public boolean noPeerAllowed() {
        return this.maxPeerCount == 0 && this.maxRolePublic == 0;
    }

    public ConferenceType getConferenceType() {
        return type;
    }

    @Override
    public String toString() {
        return "ConferenceProperties [type=" + type + ", maxPeerCount=" + maxPeerCount + ", maxRolePublic=" + maxRolePublic + ", peerLimitsStr=" + peerLimitsStr
                + "]";
    }
}
