/*
 * Maps a peer status code to a drawable, a color and a description string for contact lists. Each
 * method first turns the raw int into a PeerStatus type, then groups related states: the online
 * variants, the busy variants with DND, away, cloud, and the conference-like types. The overload
 * with the address-book flag chooses between the status icon and the not-in-address-book icon.
 */
package com.vc.videochat;

import android.graphics.Color;

import com.vc.data.enums.PeerStatus;
import com.vc.interfaces.ContactResources;

/**
 * Status icons, colors and texts of the contact rows. Peers outside the address book get one
 * neutral icon, whatever status is passed.
 */
public class AppContactResources implements ContactResources {

    @Override
    public int getStatusResId(int status) {
        // A code that maps to no listed type, LOGOFF included, falls to the grey circle.
        switch (PeerStatus.getType(status)) {
            case ONLINE:
            case ONLINE_PHONE:
            case ONLINE_SIP:
                return R.drawable.status_online;
            case BUSY:
            case BUSY_PHONE:
            case BUSY_SIP:
            // DND shares the busy icon, so a DND peer shows the same mark as a busy one.
            case DND:
                return R.drawable.status_busy;
            case AWAY:
                return R.drawable.status_away;
            case IN_CLOUD:
                return R.drawable.ic_filled_blue_cirle;
            case MULTIHOST:
            case PUBLIC:
            case VIP_PUBLIC:
                return R.drawable.ic_conference;
            default:
                return R.drawable.ic_filled_grey_cirle;
        }
    }

    @Override
    public int getStatusResId(int status, boolean inAddressBook) {
        // For example, status ONLINE with inAddressBook false returns status_not_in_ab, not
        // status_online.
        return inAddressBook ? getStatusResId(status) : getNotInAbResId();
    }

    /**
     * A color value, white for a selected row.
     */
    @Override
    public int getStatusColor(int status, boolean selected) {
        // A selected row gets white before the status is read at all.
        if (selected)
            return Color.WHITE;
        switch (PeerStatus.getType(status)) {
            case ONLINE:
            case ONLINE_PHONE:
            case ONLINE_SIP:
                // These are color ints returned directly, not resource ids as in the other
                // methods.
                return 0xFF43A047;
            case BUSY:
            case BUSY_PHONE:
            case BUSY_SIP:
            case DND:
                return 0xFFE53935;
            case AWAY:
                return 0xFFFFB300;
            case IN_CLOUD:
            case MULTIHOST:
            case PUBLIC:
            case VIP_PUBLIC:
                // Cloud and the conference types share one color, though their icons differ.
                return 0xFF1E88E5;
            default:
                return 0xFF9E9E9E;
        }
    }

    @Override
    public int getStatusDescriptionResId(int status) {
        switch (PeerStatus.getType(status)) {
            case ONLINE: return R.string.user_online_status;
            case ONLINE_PHONE: return R.string.user_online_from_phone_status;
            case ONLINE_SIP: return R.string.profile_status_online_sip;
            case BUSY:
            // BUSY_SIP reuses the plain busy text, while BUSY_PHONE has its own. LOGOFF, which has
            // no icon of its own above, gets the offline text here.
            case BUSY_SIP: return R.string.user_busy_status;
            case BUSY_PHONE: return R.string.user_busy_from_phone_status;
            case DND: return R.string.user_do_not_disturb_status;
            case AWAY: return R.string.user_away_status;
            case IN_CLOUD: return R.string.profile_status_in_cloud;
            case MULTIHOST:
            case PUBLIC:
            case VIP_PUBLIC: return R.string.user_conference_owner_status;
            case LOGOFF: return R.string.user_offline_status;
            default: return R.string.user_unknown_status;
        }
    }

    @Override
    public int getNotInAbResId() {
        return R.drawable.status_not_in_ab;
    }

    @Override
    public int getGroupChatStatusResId(boolean active) {
        // An inactive group chat reuses the grey circle used for unknown statuses.
        return active ? R.drawable.ic_group_chat : R.drawable.ic_filled_grey_cirle;
    }
}
