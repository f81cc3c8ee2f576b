package com.vc.videochat;

import com.vc.interfaces.StatusBarResources;

/**
 * Notification icons. The large icons are the same drawables as the small ones.
 */
public class AppStatusBarResources implements StatusBarResources {

    @Override
    public int getIconId(StatusBarResource resource) {
        switch (resource) {
            case MSG: return R.drawable.ic_action_btn_chat;
            case CALL_MISSED: return R.drawable.ic_missed_call;
            case OUTGOING_CALL: return R.drawable.ic_outgoing_call;
            case IN_CONFERENCE: return R.drawable.ic_conference;
            case INCOMING_INVITATION: return R.drawable.ic_incoming_invitation;
            case WARNING: return R.drawable.ic_notify_warning;
            case NEW_CONTACT_ADDED: return R.drawable.ic_person_add;
            default: return R.drawable.status_online;
        }
    }

    @Override
    public int getBigIconId(StatusBarResource resource) {
        return getIconId(resource);
    }

    /**
     * No numbered icons here: every count gets the message icon.
     */
    @Override
    public int getNumericBarResourceId(int left) {
        return getIconId(StatusBarResource.MSG);
    }
}
