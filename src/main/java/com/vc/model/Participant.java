/*
 * Holds one conference participant's state: a fixed peer id and conference id, plus role, leader
 * type, podium flag, pin flag and device status, which setInfo replaces together from raw values.
 * The boolean queries derive rank and media state from these fields alone.
 */
package com.vc.model;

import com.vc.data.enums.JniParticipantRole;
import com.vc.data.enums.LeaderType;
import com.vc.jnilib.data.DeviceStatus;

public class Participant {
    private final String mPeerId;
    private final String mConferenceSID;

    private JniParticipantRole mRole = JniParticipantRole.PR_COMMON;
    private LeaderType         mLeaderType = LeaderType.LT_COMMON;
    private boolean            flagOnPodium = false;
    private boolean            mPinned = false;

    private DeviceStatus devStatus = new DeviceStatus();

    public Participant(String peerId, String conferenceSID){
        mPeerId = peerId;
        // A null conference id is stored as an empty string, so getConferenceSID never returns
        // null.
        mConferenceSID = (conferenceSID == null) ? "" : conferenceSID;
    }
    public String getPeerId() {
        return mPeerId;
    }

    public String getConferenceSID() {
        return mConferenceSID;
    }

    /**
     * True for every leader type except LT_COMMON, so moderators, operators and owners all count.
     */
    public boolean isLeader() {
        return mLeaderType != LeaderType.LT_COMMON;
    }

    public  boolean isModerator() {
        return (mLeaderType == LeaderType.LT_MODERATOR);
    }

    public  boolean isOperator() {
        return (mLeaderType == LeaderType.LT_OPERATOR);
    }

    /**
     * A set filter flag means this participant's audio is not received; isReceiveVideo reads
     * FilterVideo the same way.
     */
    public boolean isReceiveAudio() {
        return !(devStatus.FilterAudio);
    }

    public boolean isReceiveVideo() {
        return !(devStatus.FilterVideo);
    }

    public boolean isMuted() {
        return devStatus.HasNoAudio();
    }

    public boolean isCameraDisabled() {
        return devStatus.HasNoVideo();
    }

    public boolean isOwner(){
        return mLeaderType == LeaderType.LT_OWNER;
    }

    /**
     * PR_PODIUM and PR_REPORTER are always on the podium, PR_LEADER only when the on_podium flag
     * from setInfo is set, and every other role never.
     */
    public boolean isOnPodium() {
        return (mRole == JniParticipantRole.PR_PODIUM) || (mRole == JniParticipantRole.PR_REPORTER) || ((mRole == JniParticipantRole.PR_LEADER) && flagOnPodium);

    }

    public JniParticipantRole getRole() {
        return mRole;
    }

    public boolean getPinned() {
        return mPinned;
    }

    /**
     * Changes the role only; the podium flag keeps the value from the last setInfo call.
     */
    public void setRole(JniParticipantRole role) {
        mRole = role;
    }

    public LeaderType getLeaderType() {
        return mLeaderType;
    }

    public void setLeaderType(LeaderType leader_type) {
        mLeaderType = leader_type;
    }

    /**
     * Converts the raw role and leader type through their enum lookups and stores the given
     * DeviceStatus object itself, so later changes to that object show in the media queries.
     */
    public void setInfo(int role, int leader_type, boolean on_podium, boolean pinned, DeviceStatus dev) {
        mRole = JniParticipantRole.FromInt(role);
        mLeaderType = LeaderType.getLeaderTypeByIndex(leader_type);
        flagOnPodium = on_podium;
        devStatus = dev;
        mPinned = pinned;
    }
}
