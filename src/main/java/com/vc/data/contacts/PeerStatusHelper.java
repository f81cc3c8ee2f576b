/*
 * Turns a peer's base status int into a refined PeerStatus by reading per-peer extended status
 * values from the JNI manager, and writes some of those values back. getStatusInfoInstance checks
 * in-cloud first, then getUserStatus tries DND, away and device type in that order; getBaseStatus
 * maps refined values back to base ones. getMyProfileStatusInfo derives the own status from the
 * state machine instead of a status int, and getPeerStatusDescActiveTime turns a status into
 * user-facing text.
 */
package com.vc.data.contacts;

import android.content.Context;

import com.vc.data.enums.PeerStatus;
import com.vc.jnilib.FSM;
import com.vc.jnilib.data.VariantData;
import com.vc.model.VCEngine;
import com.vc.utils.ChatUtils;
import com.vc.utils.LibUtils;
import com.vc.videochat.R;

public class PeerStatusHelper {
    private static final String TAG = PeerStatusHelper.class.getSimpleName();
    /**
     * Keys of extended status values read or written through the JNI manager.
     */
    public static final String STATUS_IN_CLOUD = "in_cloud";
    public static final String STATUS_DEVICE_TYPE = "device_type";
    public static final String STATUS_DESCRIPTION = "status_description";
    public static final String STATUS_EXT = "ext_status";
    public static final String LAST_ONLINE_TIME = "last_online_time";
    public static final String STATUS_AWAY = "status_away";
    public static final String STATUS_DND = "status_do_not_disturb";

    /**
     * In-cloud is tested against the int 1, while clearing writes the string "0"; isInCloud
     * accepts both int and string forms.
     */
    public static final int IN_CLOUD_STATUS_IN_CLOUD = 1;
    public static final String IN_CLOUD_STATUS_OFFLINE = "0";

    /**
     * Device type codes; only ANDROID and SIP change a status in getStatusWithDevice.
     */
    public static final int DEVICE_DEFAULT = 0;
    public static final int DEVICE_ANDROID = 10;
    public static final int DEVICE_SIP = 30;


    public PeerStatusHelper() {
    }

    /**
     * In-cloud wins over every other refinement; description and device type are stored as read,
     * the description possibly null.
     */
    public static PeerStatusInfo getStatusInfoInstance(final int status, final String peerId) {
        String statusDesc = getStatusDesc(peerId);
        final int deviceStatus = getDeviceTypeStatus(peerId);
        final PeerStatus peerStatus;
        if (isInCloud(status, peerId)) {
            peerStatus = PeerStatus.IN_CLOUD;
        } else {
            peerStatus = getUserStatus(peerId, status, deviceStatus);
        }

        return new PeerStatusInfo(peerStatus, statusDesc, deviceStatus);
    }

    /**
     * Only BUSY and ONLINE are refined: DEVICE_ANDROID gives the phone variants, DEVICE_SIP the
     * SIP ones, and other codes leave them unchanged. Example: BUSY with device 30 gives BUSY_SIP.
     */
    public static PeerStatus getStatusWithDevice(final int status, final int deviceStatus) {
        PeerStatus peerStatus = PeerStatus.getType(status);
        boolean isBusy = peerStatus == PeerStatus.BUSY;
        if (isBusy || peerStatus == PeerStatus.ONLINE) {
            switch (deviceStatus) {
                case DEVICE_ANDROID:
                    peerStatus = isBusy ? PeerStatus.BUSY_PHONE : PeerStatus.ONLINE_PHONE;
                    break;
                case DEVICE_SIP:
                    peerStatus = isBusy ? PeerStatus.BUSY_SIP : PeerStatus.ONLINE_SIP;
                    break;
            }
        }
        return peerStatus;
    }

    /**
     * DND is checked before away, and both only for exactly ONLINE; a device value of -1 skips
     * device refinement and keeps the plain type.
     */
    private static PeerStatus getUserStatus(String peerId, int status, int deviceStatus) {
        PeerStatus peerStatus = PeerStatus.getType(status);
        if (isDND(status, peerId)) {
            peerStatus = PeerStatus.DND;
        } else if (isAway(status, peerId)) {
            peerStatus = PeerStatus.AWAY;
        } else if (deviceStatus != -1) {
            peerStatus = getStatusWithDevice(status, deviceStatus);
        }
        return peerStatus;
    }

    /**
     * Inverse of the refinements above, with IN_CLOUD counted as LOGOFF; other statuses pass
     * through.
     */
    public static int getBaseStatus(PeerStatusInfo statusInfo) {
        switch (statusInfo.getPeerStatus()) {
            case ONLINE_PHONE:
            case ONLINE_SIP:
            case AWAY:
            case DND:
                return PeerStatus.ONLINE.toInt();
            case BUSY_PHONE:
            case BUSY_SIP:
            case BUSY:
                return PeerStatus.BUSY.toInt();
            case IN_CLOUD:
                return PeerStatus.LOGOFF.toInt();
            default:
                return statusInfo.getPeerStatus().toInt();
        }
    }

    /**
     * Returns -1 when no last online time is stored.
     */
    public static long lastActiveTime(String peer) {
        VariantData timeL = VCEngine.getManagers().getAppLogic().getJniManager().GetExtStatus(peer, LAST_ONLINE_TIME);
        return timeL != null ? timeL.asLong() : -1;
    }

    /**
     * login gives LOGOFF; normal is treated as ONLINE from an Android device, so own DND and away
     * apply; wait, conference and close become BUSY, which getUserStatus turns into BUSY_PHONE.
     * Example: normal with no DND or away values gives ONLINE_PHONE.
     */
    public PeerStatusInfo getMyProfileStatusInfo() {
        String statusDesc = MyProfile.getMyStatusDesc();
        PeerStatus myStatus;
        switch (FSM.GetState()) {
            case login:
                myStatus = PeerStatus.LOGOFF;
                break;
            case normal:
                myStatus = getUserStatus(MyProfile.getNormalizeMyId(), PeerStatus.ONLINE.toInt(), DEVICE_ANDROID);
                break;
            case wait:
            case conference:
            case close:
                myStatus = getUserStatus(MyProfile.getNormalizeMyId(), PeerStatus.BUSY.toInt(), DEVICE_ANDROID);
                break;
            default:
                myStatus = PeerStatus.UNDEFINED;
                break;
        }

        return new PeerStatusInfo(myStatus, statusDesc, DEVICE_ANDROID);
    }

    /**
     * Checked only for statuses below ONLINE. The value may be an int or a numeric string; a
     * non-numeric string makes Integer.parseInt throw NumberFormatException.
     */
    public static boolean isInCloud(int status, String peerId) {
        if (status >= PeerStatus.ONLINE.toInt()) return false;

        VariantData inCloudStatus = VCEngine.getManagers().getAppLogic().getJniManager().GetExtStatus(peerId, STATUS_IN_CLOUD);
        if (inCloudStatus == null) return false;

        VariantData.Type type = inCloudStatus.type;
        if (type.equals(VariantData.Type.T_INT)) {
            return inCloudStatus.asInt() == IN_CLOUD_STATUS_IN_CLOUD;
        } else if (type.equals(VariantData.Type.T_STRING) && inCloudStatus.asString() != null) {
            return Integer.parseInt(inCloudStatus.asString()) == IN_CLOUD_STATUS_IN_CLOUD;
        }

        return false;
    }

    /**
     * DND and away apply only when the status is exactly ONLINE; a missing value means false.
     */
    public static boolean isDND(int status, String peerId) {
        if (status != PeerStatus.ONLINE.toInt()) return false;

        VariantData isDND = VCEngine.getManagers().getAppLogic().getJniManager().GetExtStatus(peerId, STATUS_DND);
        if (isDND == null) return false;

        return isDND.asBool();
    }

    public static boolean isAway(int status, String peerId) {
        if (status != PeerStatus.ONLINE.toInt()) return false;

        VariantData isAway = VCEngine.getManagers().getAppLogic().getJniManager().GetExtStatus(peerId, STATUS_AWAY);
        if (isAway == null) return false;

        return isAway.asBool();
    }

    /**
     * Marks the own id as an Android device.
     */
    public void setDeviceTypeStatus() {
        VCEngine.getManagers().getAppLogic().getJniManager().SetExtStatus(MyProfile.getMyId(), STATUS_DEVICE_TYPE, new VariantData(DEVICE_ANDROID));
    }

    public void clearDeviceTypeStatus(String id) {
        VCEngine.getManagers().getAppLogic().getJniManager().SetExtStatus(id, STATUS_DEVICE_TYPE, new VariantData(DEVICE_DEFAULT));
    }

    /**
     * Pushes an offline in-cloud value through UpdateStatus with the id's current status, then
     * stores the same value for the id.
     */
    public void clearInCloudStatus(String id) {
        int status = LibUtils.getInstance().getStatus(id);
        VCEngine.getManagers().getAppLogic().getJniManager().UpdateStatus(status, STATUS_IN_CLOUD, new VariantData(IN_CLOUD_STATUS_OFFLINE));
        VCEngine.getManagers().getAppLogic().getJniManager().SetExtStatus(id, STATUS_IN_CLOUD, new VariantData(IN_CLOUD_STATUS_OFFLINE));
    }

    public static String getStatusDesc(String peerId) {
        VariantData deviceStatus = VCEngine.getManagers().getAppLogic().getJniManager().GetExtStatus(peerId, PeerStatusHelper.STATUS_DESCRIPTION);
        return deviceStatus != null ? deviceStatus.asString() : null;
    }

    /**
     * -1 means no device type is stored and makes getUserStatus skip device refinement.
     */
    public static int getDeviceTypeStatus(String peerId) {
        VariantData deviceStatus = VCEngine.getManagers().getAppLogic().getJniManager().GetExtStatus(peerId, PeerStatusHelper.STATUS_DEVICE_TYPE);
        return deviceStatus != null ? deviceStatus.asInt() : -1;
    }

    /**
     * Status comes from the contact list via updatePeerStatusInfoIfNeed. IN_CLOUD and LOGOFF show
     * the last active time when a value above 0 is stored, otherwise a fixed text; statuses not
     * listed fall through to the unknown text.
     */
    public static String getPeerStatusDescActiveTime(final String peer) {
        final Context ctx = VCEngine.appInfo().getAppCtx();
        final int peerStatus = MyProfile.getContacts().updatePeerStatusInfoIfNeed(peer).getPeerStatus().toInt();
        final long lastActiveTime = PeerStatusHelper.lastActiveTime(peer);
        switch (PeerStatus.getType(peerStatus)) {
            case DND:
                return ctx.getString(R.string.user_do_not_disturb_status);
            case AWAY:
                return ctx.getString(R.string.user_away_status);
            case ONLINE_PHONE:
                return ctx.getString(R.string.user_online_from_phone_status);
            case ONLINE_SIP:
                return ctx.getString(R.string.profile_status_online_sip);
            case BUSY_SIP:
            case BUSY:
                return ctx.getString(R.string.user_busy_status);
            case BUSY_PHONE:
                return ctx.getString(R.string.user_busy_from_phone_status);
            case IN_CLOUD:
                if (lastActiveTime > 0) {
                    return ChatUtils.makeLastActiveTimeStr(lastActiveTime);
                }
                return ctx.getString(R.string.profile_status_in_cloud);
            case ONLINE:
                return ctx.getString(R.string.user_online_status);
            case LOGOFF:
                if (lastActiveTime > 0) {
                    return ChatUtils.makeLastActiveTimeStr(lastActiveTime);
                }
                return ctx.getString(R.string.user_offline_status);
            case PUBLIC:
            case VIP_PUBLIC:
                return ctx.getString(R.string.profile_status_in_conference);
            case MULTIHOST:
                return ctx.getString(R.string.user_conference_owner_status);
            default:
                break;
        }
        return ctx.getString(R.string.user_unknown_status);
    }
}
