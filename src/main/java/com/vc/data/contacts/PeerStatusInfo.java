/*
 * Holds a peer's status together with a free-text description and an integer device type, all
 * three given to the constructor. toString renders the three values for logging.
 */
package com.vc.data.contacts;

import com.vc.data.enums.PeerStatus;

public class PeerStatusInfo {

    private PeerStatus peerStatus;
    private String statusDesc;
    /**
     * Has no setter, unlike the status and description, so it keeps the value passed to the
     * constructor.
     */
    private int statusDeviceType;

    public PeerStatusInfo(PeerStatus peerStatus, String statusDesc, int statusDeviceType) {
        this.peerStatus = peerStatus;
        this.statusDesc = statusDesc;
        this.statusDeviceType = statusDeviceType;
    }

    public PeerStatus getPeerStatus() { return peerStatus; }

    public void setPeerStatus(PeerStatus peerStatus) {
        this.peerStatus = peerStatus;
    }

    public void setStatusDesc(String statusDesc) { this.statusDesc = statusDesc; }

    public String getStatusDesc() { return statusDesc; }

    public int getStatusDeviceType() { return statusDeviceType; }

    @Override
    public String toString() {
        return "PeerStatusInfo{" +
                "peerStatus=" + peerStatus +
                ", statusDesc='" + statusDesc + '\'' +
                ", statusDeviceType=" + statusDeviceType +
                '}';
    }
}
