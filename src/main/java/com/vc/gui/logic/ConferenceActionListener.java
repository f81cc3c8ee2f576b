/*
 * Callbacks for actions a user picks on a conference participant, each identified by that peer's
 * id.
 */
package com.vc.gui.logic;

public interface ConferenceActionListener {
    void onKickUserClicked(String peerId);

    void onInviteAgain(String peerId);

    void onShowUserInfoClicked(String peerId);

    void onSendMessageClicked(String peerId);

    void onInviteToPodiumClicked(String peerId);

    void onRemoveFromPodiumClicked(String peerId);
}
