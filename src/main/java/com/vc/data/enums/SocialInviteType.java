/*
 * Lists invite channels, each with a string id and an int id, and maps each to a drawable and a
 * string resource. Both getType overloads scan values() in order and fall back to UNKNOWN, whose
 * int id is -1.
 */
package com.vc.data.enums;

import com.vc.videochat.R;

public enum SocialInviteType {
    EMAIL("email", 1),
    SMS("sms", 2),
    COMMON("share", 3),
    SEARCH("search", 4),
    UNKNOWN("", -1),;

    private String mId;
    private int mIntId;


    SocialInviteType(String id, int intId) {
        mId = id;
        mIntId = intId;
    }

    /**
     * Calls equals on each constant's id rather than on the argument, so a null id returns UNKNOWN
     * instead of throwing.
     */
    public static SocialInviteType getType(String id) {
        for (SocialInviteType type : SocialInviteType.values()) {
            if (type.getId().equals(id)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public static SocialInviteType getType(int id) {
        for (SocialInviteType type : SocialInviteType.values()) {
            if (type.toInt() == id) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public String getId() {
        return mId;
    }

    public int toInt() {
        return mIntId;
    }

    /**
     * UNKNOWN reaches the default branch and gets 0 instead of a drawable id.
     */
    public int getIconId() {
        int resId = 0;
        switch (this) {
            case EMAIL:
                resId = R.drawable.im_btn_invite_email;
                break;
            case SMS:
                resId = R.drawable.im_btn_invite_sms;

                break;
            case COMMON:
               resId=R.drawable.im_btn_share;

                break;
            case SEARCH:
                resId = R.drawable.ic_idaddfriends_inv;
                break;
            default:
        }
        return resId;
    }

    /**
     * Uses the same scheme as getIconId, so UNKNOWN yields 0 rather than a string id.
     */
    public int getTitleId() {
        int resId = 0;
        switch (this) {
            case EMAIL:
                resId = R.string.invite_friends_menu_email_item;
                break;
            case SMS:
                resId = R.string.invite_friends_menu_sms_item;
                break;
            case COMMON:
                resId = R.string.invite_friends_menu_other_services_item;
                break;
            case SEARCH:
                resId = R.string.invite_friends_menu_by_id;
                break;
            default:
        }
        return resId;
    }

}
