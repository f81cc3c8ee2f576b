package com.vc.interfaces.observer;

import com.vc.data.contacts.PeerConference;

/**
 * Host of the conference screen; takes the actions picked for a conference participant.
 */
public interface OnConferenceUiEventListener {

    enum ConferencePeerAction {
        CHAT, ADD_TO_AB, BAN, KICK, INVITE_TO_PODIUM, REMOVE_FROM_PODIUM
    }

    void onConferencePeerAction(PeerConference peer, ConferencePeerAction action);
}
