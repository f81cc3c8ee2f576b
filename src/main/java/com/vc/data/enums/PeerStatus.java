package com.vc.data.enums;

public enum PeerStatus {
    UNDEFINED(-127),
    INVALID(-1),
    LOGOFF(0),
    ONLINE(1),
    BUSY(2),
    PUBLIC(3),//state of  public room (ad on local user link)
    VIP_PUBLIC(4),//state of vip public room (ad on local user link)
    MULTIHOST(5),//state of multi_host client
    IN_CLOUD(6),//state of in conference
    ONLINE_PHONE(7),
    BUSY_PHONE(8),
    ONLINE_SIP(9),//state of user with online sip phone
    BUSY_SIP(10),//state of user with busy sip phone
    DND(32),
    AWAY(33);

    private int value;

    PeerStatus(int intValue) {
        value = intValue;
    }

    /**
     * Linear scan over all constants. Codes are not contiguous (11 to 31 are unused), and any
     * unlisted code maps to UNDEFINED, never null or an exception.
     */
    public static PeerStatus getType(int intValue) {
        for (PeerStatus peerType : values()) {
            if (peerType.toInt() == intValue) {
                return peerType;
            }
        }
        return UNDEFINED;
    }

    public int toInt() {
        return value;
    }
}
