/*
 * Tells whether a peer's status from LibUtils equals MULTIHOST.
 */
package com.vc.data.contacts;

import com.vc.data.enums.PeerStatus;
import com.vc.utils.LibUtils;

public class PeerInfo {

    public static boolean isConferenceHolder(String peerId) {
        return LibUtils.getInstance().getStatus(peerId) == PeerStatus.MULTIHOST.toInt();
    }
}
